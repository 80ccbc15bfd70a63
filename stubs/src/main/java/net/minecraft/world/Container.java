// Stand-in for Minecraft's Container: a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();

    ItemStack m_8020_(int slot);

    void m_6836_(int slot, ItemStack stack);

    default boolean m_7983_() {
        for (int slot = 0; slot < m_6643_(); slot++) {
            if (!m_8020_(slot).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    default void m_6211_() {
        for (int slot = 0; slot < m_6643_(); slot++) {
            m_6836_(slot, ItemStack.f_41583_);
        }
    }

    /**
     * An empty default here; Minecraft's Container declares setChanged, isEmpty and clearContent
     * without bodies.
     */
    default void m_6596_() {
    }
}
