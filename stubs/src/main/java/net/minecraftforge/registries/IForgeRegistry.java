// Stand-in for Forge's IForgeRegistry: ids to values, and item tags read from datapacks.
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface IForgeRegistry<T> {
    boolean containsKey(ResourceLocation id);

    /** The value under the id, or the registry's default (air) when absent. */
    T getValue(ResourceLocation id);

    ResourceLocation getKey(T value);

    Collection<T> getValues();

    <V extends T> V register(String id, V value);

    boolean isInTag(T value, TagKey<T> tag);

    void addToTag(ResourceLocation tag, T value);

    void clearTags();
}
