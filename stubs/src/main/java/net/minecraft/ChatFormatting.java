// Stand-in for Minecraft's ChatFormatting: the colours and styles the mods put on chat text.
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN, DARK_RED, GOLD, GRAY, GREEN, RED, YELLOW, BOLD
}
