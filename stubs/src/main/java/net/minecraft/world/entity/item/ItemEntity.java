// Stand-in for Minecraft's ItemEntity: a stack dropped in the world.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack stack;

    public ItemEntity(Level level) {
        this(level, ItemStack.f_41583_);
    }

    public ItemEntity(Level level, ItemStack stack) {
        super(EntityType.ITEM, level);
        this.stack = stack;
    }

    public ItemStack getItem() {
        return stack;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Writes Item even for an empty stack; Minecraft omits it then, and discards an item
        // entity loaded without one.
        tag.m_128365_("Item", stack.m_41739_(new CompoundTag()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        stack = ItemStack.m_41712_(tag.getCompound("Item"));
    }
}
