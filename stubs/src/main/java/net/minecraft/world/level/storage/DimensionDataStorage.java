// Stand-in for Minecraft's DimensionDataStorage: one SavedData per name, loaded from the saved world when present.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final CompoundTag stored;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(CompoundTag stored) {
        this.stored = stored;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> stored.m_128441_(key)
                ? loader.apply(stored.getCompound(key).getCompound("data"))
                : factory.get());
    }

    /** Every stored and loaded data, each loaded one written through its own save. */
    public CompoundTag save() {
        // Writes clean data too; Minecraft saves only dirty data.
        CompoundTag all = stored.copy();
        cache.forEach((name, data) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128365_("data", data.m_7176_(new CompoundTag()));
            all.m_128365_(name, entry);
        });
        return all;
    }
}
