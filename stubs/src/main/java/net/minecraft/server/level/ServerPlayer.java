// Stand-in for Minecraft's ServerPlayer: a connected player; messages to it are printed by the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel) {
        super(level, profile, permissionLevel);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // The message is printed with the player's name and actionBar is ignored; Minecraft sends
        // it to the client.
        f_8924_.print("[to " + m_36316_().getName() + "] " + message.getString());
    }
}
