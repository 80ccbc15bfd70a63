// Stand-in for Minecraft's Block: solid, fluid or air-like, optionally a container block with its slot count.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final boolean solid;
    private final boolean liquid;
    private final int containerSize;
    private final BlockState defaultState = new BlockState(this);

    /** A block; containerSize > 0 makes it a container block with a block entity of that many slots. */
    public Block(boolean solid, boolean liquid, int containerSize) {
        this.solid = solid;
        this.liquid = liquid;
        this.containerSize = containerSize;
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isLiquid() {
        return liquid;
    }

    public int getContainerSize() {
        return containerSize;
    }
}
