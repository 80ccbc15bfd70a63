// Stand-in for Minecraft's Mth maths helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int m_14045_(int value, int minimum, int maximum) {
        return Math.min(Math.max(value, minimum), maximum);
    }

    public static int m_216271_(RandomSource random, int minimum, int maximum) {
        // When minimum exceeds maximum this gives minimum; Minecraft's version throws on the
        // negative bound.
        return minimum >= maximum ? minimum : minimum + random.m_188503_(maximum - minimum + 1);
    }
}
