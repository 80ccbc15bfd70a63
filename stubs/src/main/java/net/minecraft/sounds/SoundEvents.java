// Stand-in for Minecraft's SoundEvents: the arrival sound the mods play.
package net.minecraft.sounds;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only the bell sound; Minecraft's SoundEvents registers every vanilla sound.
 */
public final class SoundEvents {
    private static final ResourceLocation BELL = new ResourceLocation("block.bell.use");
    public static final Holder.Reference<SoundEvent> f_12210_ =
            new Holder.Reference<>(ResourceKey.create(Registries.SOUND_EVENT, BELL), new SoundEvent(BELL), Set.of());

    private SoundEvents() {
    }
}
