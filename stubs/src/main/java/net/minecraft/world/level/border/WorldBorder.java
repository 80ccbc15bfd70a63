// Stand-in for Minecraft's WorldBorder: the default border at +/-29,999,984.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final int LIMIT = 29_999_984;

    public boolean m_61937_(BlockPos pos) {
        return Math.abs((long) pos.m_123341_()) < LIMIT && Math.abs((long) pos.m_123343_()) < LIMIT;
    }
}
