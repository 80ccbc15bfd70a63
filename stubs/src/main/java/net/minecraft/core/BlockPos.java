// Stand-in for Minecraft's BlockPos: integer block coordinates, packed into a long as vanilla packs them.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final int Z_OFFSET = Y_BITS;
    private static final int X_OFFSET = Y_BITS + XZ_BITS;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1L;
    private static final long Y_MASK = (1L << Y_BITS) - 1L;

    public int m_123341_() {
        return x;
    }

    public int m_123342_() {
        return y;
    }

    public int m_123343_() {
        return z;
    }

    public BlockPos m_7494_() {
        return new BlockPos(x, y + 1, z);
    }

    public BlockPos m_7495_() {
        return new BlockPos(x, y - 1, z);
    }

    public long m_121878_() {
        return ((long) x & XZ_MASK) << X_OFFSET | ((long) y & Y_MASK) | ((long) z & XZ_MASK) << Z_OFFSET;
    }

    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed << 64 - X_OFFSET - XZ_BITS >> 64 - XZ_BITS);
        int y = (int) (packed << 64 - Y_BITS >> 64 - Y_BITS);
        int z = (int) (packed << 64 - Z_OFFSET - XZ_BITS >> 64 - XZ_BITS);
        return new BlockPos(x, y, z);
    }
}
