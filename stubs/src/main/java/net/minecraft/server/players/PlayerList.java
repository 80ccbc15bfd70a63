// Stand-in for Minecraft's PlayerList: the online players and system broadcasts.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        // Exact match here; Minecraft's lookup ignores case.
        return players.stream().filter(player -> player.m_36316_().getName().equals(name)).findFirst().orElse(null);
    }

    /** A message to every player and the console: printed once, marked as a broadcast. */
    public void m_240416_(Component message, boolean overlay) {
        server.print("[broadcast] " + message.getString());
    }
}
