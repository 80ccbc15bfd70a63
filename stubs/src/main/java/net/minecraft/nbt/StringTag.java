// Stand-in for Minecraft's string NBT tag.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        // No escaping is done, unlike Minecraft's quoted form.
        return '"' + value + '"';
    }
}
