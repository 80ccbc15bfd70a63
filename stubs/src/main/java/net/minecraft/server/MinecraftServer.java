// Stand-in for Minecraft's MinecraftServer: the overworld, the player list, the command dispatcher and the
// console output.
package net.minecraft.server;

import java.util.function.Consumer;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.RandomSource;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Consumer<String> output;

    public MinecraftServer(long seed, CompoundTag storedData, Consumer<String> output) {
        this.output = output;
        // The overworld is the only level held; Minecraft's server also keeps the Nether, the End
        // and any other dimensions.
        this.overworld = new ServerLevel(this, RandomSource.create(seed), storedData);
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return dispatcher;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    public void print(String line) {
        output.accept(line);
    }
}
