// Stand-in for Minecraft's ChestMenu: rows of 9 slots over a container, refusing a container smaller than that.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu {
    private final Container container;
    private final int rows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        if (container.m_6643_() < rows * 9) {
            throw new IllegalArgumentException("Container size " + container.m_6643_()
                    + " is smaller than expected " + rows * 9);
        }
        this.container = container;
        this.rows = rows;
    }

    public Container getContainer() {
        return container;
    }

    public int getRowCount() {
        return rows;
    }
}
