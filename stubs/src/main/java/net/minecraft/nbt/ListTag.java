// Stand-in for Minecraft's list NBT tag: a list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public byte getId() {
        return TAG_LIST;
    }

    /** Type id of the elements; 0 for an empty list, as vanilla writes it. */
    public byte getElementType() {
        return isEmpty() ? 0 : get(0).getId();
    }

    @Override
    public boolean add(Tag tag) {
        if (!isEmpty() && tag.getId() != getElementType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId()
                    + " to list of " + getElementType());
        }
        return super.add(tag);
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : this) {
            copy.add(tag.copy());
        }
        return copy;
    }

    public List<Double> doubles() {
        List<Double> values = new ArrayList<>();
        for (Tag tag : this) {
            if (tag instanceof NumericTag number) {
                values.add(number.value().doubleValue());
            }
        }
        return values;
    }
}
