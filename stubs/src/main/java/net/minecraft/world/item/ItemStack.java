// Stand-in for Minecraft's ItemStack: an item, a count and an optional tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public int m_41741_() {
        return m_41720_().getMaxStackSize(this);
    }

    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    public CompoundTag getTag() {
        return tag;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public boolean m_204117_(TagKey<Item> itemTag) {
        return ForgeRegistries.ITEMS.isInTag(m_41720_(), itemTag);
    }

    public CompoundTag m_41739_(CompoundTag destination) {
        destination.m_128359_("id", ForgeRegistries.ITEMS.getKey(m_41720_()).toString());
        // Count is written as an int; Minecraft writes it as a byte.
        destination.m_128405_("Count", m_41613_());
        if (tag != null) {
            destination.m_128365_("tag", tag.copy());
        }
        return destination;
    }

    /**
     * Exceptions are not caught; Minecraft's ItemStack.of logs the error and returns the empty
     * stack.
     */
    public static ItemStack m_41712_(CompoundTag source) {
        ResourceLocation id = ResourceLocation.m_135820_(source.m_128461_("id"));
        ItemStack stack = new ItemStack(id == null ? Items.f_41852_ : ForgeRegistries.ITEMS.getValue(id),
                source.m_128451_("Count"));
        if (source.m_128425_("tag", 10)) {
            stack.tag = source.getCompound("tag").copy();
        }
        return stack;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_() + (tag == null ? "" : " " + tag);
    }
}
