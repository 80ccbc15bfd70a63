// Stand-in for Minecraft's ParticleTypes: the two particles the mods show.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions f_123777_ = new ParticleOptions("minecraft:cloud");
    public static final ParticleOptions f_123810_ = new ParticleOptions("minecraft:happy_villager");

    private ParticleTypes() {
    }
}
