// Stand-in for Minecraft's Registries: the keys of the registries the mods name.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Registries {
    public static final ResourceKey<Item> f_256913_ = ResourceKey.createRegistryKey(new ResourceLocation("item"));
    /**
     * Typed Object here, where Minecraft types these keys by the biome and sound event registries.
     */
    public static final ResourceKey<Object> BIOME = ResourceKey.createRegistryKey(new ResourceLocation("worldgen/biome"));
    public static final ResourceKey<Object> SOUND_EVENT = ResourceKey.createRegistryKey(new ResourceLocation("sound_event"));

    private Registries() {
    }
}
