// Stand-in for Minecraft 1.21.1's CollectionTag: NBT tags that are lists (ListTag and the number arrays).
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    /** The type id of the elements (TAG_END for an empty ListTag). */
    public abstract byte getElementType();
    public abstract boolean setTag(int index, Tag tag);
    public abstract boolean addTag(int index, Tag tag);
    @Override public abstract CollectionTag<T> copy();
}
