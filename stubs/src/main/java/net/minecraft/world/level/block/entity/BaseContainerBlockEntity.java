// Stand-in for Minecraft's BaseContainerBlockEntity: a container block's slots and custom name.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items;
    private Component customName;

    public BaseContainerBlockEntity(Block block, BlockPos pos) {
        super(block, pos);
        items = new ItemStack[block.getContainerSize()];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    /** The custom name, else the block's name from its id ("minecraft:red_shulker_box" is "Red Shulker Box"). */
    public Component m_5446_() {
        if (customName != null) {
            return customName;
        }
        // Minecraft instead gives a translatable default name per block type, shared by all
        // shulker box colours, rather than text built from the id.
        StringBuilder name = new StringBuilder();
        for (String word : ForgeRegistries.BLOCKS.getKey(getBlock()).m_135815_().split("_")) {
            name.append(name.length() == 0 ? "" : " ")
                    .append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return Component.m_237113_(name.toString());
    }

    public void m_58638_(Component name) {
        customName = name;
    }

    @Override
    public int m_6643_() {
        return items.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items[slot];
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.length; slot++) {
            if (!items[slot].m_41619_()) {
                CompoundTag itemTag = items[slot].m_41739_(new CompoundTag());
                itemTag.m_128405_("Slot", slot);
                list.add(itemTag);
            }
        }
        tag.m_128365_("Items", list);
        if (customName != null) {
            // Stored as plain text; Minecraft writes CustomName as a JSON text component and
            // parses it back on load.
            tag.m_128359_("CustomName", customName.getString());
        }
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        m_6211_();
        for (Tag element : tag.m_128437_("Items", Tag.TAG_COMPOUND)) {
            CompoundTag itemTag = (CompoundTag) element;
            int slot = itemTag.m_128451_("Slot");
            if (slot >= 0 && slot < items.length) {
                items[slot] = ItemStack.m_41712_(itemTag);
            }
        }
        if (tag.m_128441_("CustomName")) {
            customName = Component.m_237113_(tag.m_128461_("CustomName"));
        }
    }
}
