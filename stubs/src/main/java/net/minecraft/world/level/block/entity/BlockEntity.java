// Stand-in for Minecraft's BlockEntity: the data attached to a block, with Forge's persistent data.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;

public abstract class BlockEntity {
    private final Block block;
    private CompoundTag persistentData = new CompoundTag();

    protected BlockEntity(Block block, BlockPos pos) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /**
     * Does nothing; Minecraft marks the chunk for saving.
     */
    public void m_6596_() {
    }

    /** The entity's data without id and position: subclasses' data and ForgeData. */
    public CompoundTag m_187480_() {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag);
        tag.m_128365_("ForgeData", persistentData.copy());
        return tag;
    }

    public void load(CompoundTag tag) {
        persistentData = tag.getCompound("ForgeData").copy();
    }

    protected abstract void saveAdditional(CompoundTag tag);
}
