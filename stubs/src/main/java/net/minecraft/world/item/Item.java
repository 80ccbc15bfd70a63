// Stand-in for Minecraft's Item: an item type with its stack size.
package net.minecraft.world.item;

import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private final int maxStackSize;

    public Item(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    /** Forge's stack-aware stack size; items whose size depends on the stack override it. */
    public int getMaxStackSize(ItemStack stack) {
        return maxStackSize;
    }

    @Override
    public String toString() {
        return ForgeRegistries.ITEMS.getKey(this).toString();
    }
}
