// Stand-in for Minecraft's CommandSourceStack: who runs a command (console or player), its permission level,
// and where feedback goes (printed; failures marked).
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /**
     * broadcastToAdmins is ignored in this stub, and the text goes only to the server's print, not
     * to any player's chat.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        server.print(message.get().getString());
    }

    public void m_81352_(Component message) {
        server.print("[failed] " + message.getString());
    }

    public MinecraftServer m_81377_() {
        return server;
    }
}
