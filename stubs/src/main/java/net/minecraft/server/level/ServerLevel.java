// Stand-in for Minecraft's ServerLevel: the overworld of the stand-in server, with its saved-data storage.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, RandomSource random, CompoundTag storedData) {
        super(random);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(storedData);
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public int m_8767_(ParticleOptions particle, double x, double y, double z, int count,
                       double deltaX, double deltaY, double deltaZ, double speed) {
        // Delta, spread and speed are ignored, and count is returned; Minecraft's sendParticles
        // returns how many players the packet reached.
        recordEffect("particles " + particle.id() + " x" + count + " at " + x + ", " + y + ", " + z);
        return count;
    }

    public void tick() {
        // Only the game time advances; Minecraft's level tick also runs entities, blocks and
        // weather.
        gameTime++;
    }
}
