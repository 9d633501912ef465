// Stand-in for Minecraft 1.21.1's NbtAccounter: the size limit when reading binary NBT (kept only as a byte budget).
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private long used;

    public NbtAccounter(long quota, int maxDepth) { this.quota = quota; }

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE, 512); }
    public static NbtAccounter create(long quota) { return new NbtAccounter(quota, 512); }

    public void accountBytes(long bytes) {
        used += bytes;
        if (used > quota) throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + used + " bytes where max allowed: " + quota);
    }
    public long getUsage() { return used; }
}
