// Stand-in for TaCZ's CommonAmmoIndex: an ammo type of a gun pack and its stack size.
package com.tacz.guns.resource.index;

public class CommonAmmoIndex {
    private final int stackSize;

    public CommonAmmoIndex(int stackSize) {
        this.stackSize = stackSize;
    }

    public int getStackSize() {
        return stackSize;
    }
}
