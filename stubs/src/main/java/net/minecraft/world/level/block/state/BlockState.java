// Stand-in for Minecraft's BlockState: a block's (only) state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public record BlockState(Block getBlock) {
    /** Solid blocks have sturdy faces. */
    public boolean m_60783_(Level level, BlockPos pos, Direction face) {
        // Ignores face; Minecraft checks the shape.
        return getBlock.isSolid();
    }

    /** Air and fluids can be replaced by a placed block. */
    public boolean m_247087_() {
        return !getBlock.isSolid();
    }
}
