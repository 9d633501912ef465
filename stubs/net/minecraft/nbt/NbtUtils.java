// Stand-in for Minecraft 1.21.1's NbtUtils: UUIDs as four-int arrays, and pretty text of tags.
package net.minecraft.nbt;

import java.util.UUID;

public final class NbtUtils {
    private NbtUtils() {}

    public static IntArrayTag createUUID(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new IntArrayTag(new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag a) || a.size() != 4)
            throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArrayTag with 4 entries, but found " + tag);
        int[] v = a.getAsIntArray();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    /**
     * Gives the tag's one-line toString, not Minecraft's indented multi-line layout.
     */
    public static String prettyPrint(Tag tag) { return String.valueOf(tag); }
    public static String toPrettyString(Tag tag) { return String.valueOf(tag); }
}
