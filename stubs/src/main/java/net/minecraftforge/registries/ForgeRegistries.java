// Stand-in for Forge's ForgeRegistries: the block and item registries, filled with the vanilla entries on first use.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.tacz.guns.init.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new Registry<>(new ResourceLocation("air"));
    public static final IForgeRegistry<Item> ITEMS = new Registry<>(new ResourceLocation("air"));

    static {
        // Vanilla and the stand-in TaCZ content register themselves into the registries above when their classes load.
        for (Class<?> content : new Class<?>[] {Blocks.class, Items.class, ModItems.class}) {
            try {
                Class.forName(content.getName(), true, content.getClassLoader());
            } catch (ClassNotFoundException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    private ForgeRegistries() {
    }

    private static final class Registry<T> implements IForgeRegistry<T> {
        private final ResourceLocation defaultId;
        private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
        private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
        private final Map<ResourceLocation, Set<T>> tags = new HashMap<>();

        private Registry(ResourceLocation defaultId) {
            this.defaultId = defaultId;
        }

        @Override
        public boolean containsKey(ResourceLocation id) {
            return byId.containsKey(id);
        }

        @Override
        public T getValue(ResourceLocation id) {
            return byId.getOrDefault(id, byId.get(defaultId));
        }

        @Override
        public ResourceLocation getKey(T value) {
            return byValue.getOrDefault(value, defaultId);
        }

        @Override
        public Collection<T> getValues() {
            return byId.values();
        }

        @Override
        public <V extends T> V register(String id, V value) {
            ResourceLocation location = new ResourceLocation(id);
            // A repeated id silently replaces the earlier value here, and the replaced value keeps
            // its old entry in byValue, whereas Forge refuses a name registered twice.
            byId.put(location, value);
            byValue.put(value, location);
            return value;
        }

        @Override
        public boolean isInTag(T value, TagKey<T> tag) {
            return tags.getOrDefault(tag.location(), Set.of()).contains(value);
        }

        @Override
        public void addToTag(ResourceLocation tag, T value) {
            tags.computeIfAbsent(tag, key -> new HashSet<>()).add(value);
        }

        @Override
        public void clearTags() {
            tags.clear();
        }
    }
}
