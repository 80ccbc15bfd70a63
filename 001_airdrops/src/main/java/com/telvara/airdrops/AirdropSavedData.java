/*
 * Holds the drop state saved with a level: the next drop time and a map from each active crate's
 * packed position to its expiry. get() obtains the instance by DATA_NAME, with load as the reader
 * and the constructor for a new instance, and m_7176_ writes the same keys back. add,
 * setNextDropAt, and remove and clear when they change something, call m_77762_ after updating the
 * state.
 */
package com.telvara.airdrops;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

final class AirdropSavedData extends SavedData {
    private static final String DATA_NAME = "deaddrop_state";
    /**
     * Starts at -1 until setNextDropAt or load supplies a value.
     */
    private long nextDropAt = -1L;
    /**
     * Keys are BlockPos.m_121878_() longs, so a second add at the same position replaces the
     * earlier expiry instead of adding a second entry.
     */
    private final Map<Long, Long> activeDrops = new HashMap<>();

    static AirdropSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                AirdropSavedData::load, AirdropSavedData::new, DATA_NAME);
    }

    /**
     * Each list entry is cast to CompoundTag and stored as Position to ExpiresAt. If two entries
     * share a position, the later one wins.
     */
    static AirdropSavedData load(CompoundTag tag) {
        AirdropSavedData data = new AirdropSavedData();
        data.nextDropAt = tag.m_128454_("NextDropAt");
        // 10 is the compound tag type id
        ListTag drops = tag.m_128437_("ActiveDrops", 10);
        for (Tag rawEntry : drops) {
            CompoundTag entry = (CompoundTag) rawEntry;
            data.activeDrops.put(entry.m_128454_("Position"), entry.m_128454_("ExpiresAt"));
        }
        return data;
    }

    /**
     * The key names "NextDropAt", "ActiveDrops", "Position" and "ExpiresAt" must match those read
     * in load, or saved state is not read back.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("NextDropAt", nextDropAt);
        ListTag drops = new ListTag();
        activeDrops.forEach((position, expiresAt) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Position", position);
            entry.m_128356_("ExpiresAt", expiresAt);
            drops.add(entry);
        });
        tag.m_128365_("ActiveDrops", drops);
        return tag;
    }

    long nextDropAt() {
        return nextDropAt;
    }

    void setNextDropAt(long value) {
        this.nextDropAt = value;
        m_77762_();
    }

    /**
     * Callers get a read-only view, so every change has to go through add, remove or clear, which
     * run m_77762_.
     */
    Map<Long, Long> activeDrops() {
        return Collections.unmodifiableMap(activeDrops);
    }

    boolean isActive(BlockPos position) {
        return activeDrops.containsKey(position.m_121878_());
    }

    void add(BlockPos position, long expiresAt) {
        activeDrops.put(position.m_121878_(), expiresAt);
        m_77762_();
    }

    /**
     * A missing position is ignored, and m_77762_ is called only when an entry was actually
     * removed.
     */
    void remove(BlockPos position) {
        if (activeDrops.remove(position.m_121878_()) != null) {
            m_77762_();
        }
    }

    /**
     * Clearing an already empty map skips m_77762_.
     */
    void clear() {
        if (!activeDrops.isEmpty()) {
            activeDrops.clear();
            m_77762_();
        }
    }
}
