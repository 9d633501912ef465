// Stand-in for Minecraft 1.21.1's VarLong: 7-bits-per-byte variable-length longs on a ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarLong {
    private VarLong() {}

    public static int getByteSize(long v) {
        for (int i = 1; i < 10; i++) if ((v & -1L << i * 7) == 0L) return i;
        return 10;
    }
    public static long read(ByteBuf buf) {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            // Throws before consuming an eleventh byte, while Minecraft reads it first and throws
            // a plain RuntimeException.
            if (shift >= 70) throw new IllegalArgumentException("VarLong too big");
            b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }
    public static ByteBuf write(ByteBuf buf, long v) {
        while ((v & ~0x7FL) != 0L) { buf.writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        buf.writeByte((int) v);
        return buf;
    }
}
