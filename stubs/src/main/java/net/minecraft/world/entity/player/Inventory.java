// Stand-in for Minecraft's player Inventory: 36 slots.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    /**
     * Only the 36 main slots; Minecraft's Inventory also counts four armour slots and the offhand,
     * 41 in all.
     */
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        Arrays.fill(items, ItemStack.f_41583_);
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

    /** Merges the stack into matching stacks, then empty slots; what does not fit stays in the given stack. */
    public boolean add(ItemStack stack) {
        // No preference for the selected hotbar slot or offhand, unlike Minecraft's add.
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int slot = 0; slot < items.length && !stack.m_41619_(); slot++) {
                ItemStack present = items[slot];
                if (pass == 0 && !present.m_41619_() && present.m_41720_() == stack.m_41720_()
                        && Objects.equals(present.getTag(), stack.getTag())) {
                    int moved = Math.min(stack.m_41613_(), present.m_41741_() - present.m_41613_());
                    present.m_41764_(present.m_41613_() + Math.max(0, moved));
                    stack.m_41764_(stack.m_41613_() - Math.max(0, moved));
                } else if (pass == 1 && present.m_41619_()) {
                    items[slot] = stack.m_41777_();
                    stack.m_41764_(0);
                }
            }
        }
        return stack.m_41619_();
    }
}
