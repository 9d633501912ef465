// Stand-in for Minecraft 1.21.1's NbtIo: reads and writes binary NBT (plain or gzipped), e.g. structure and ponder .nbt files.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))), accounter);
    }
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) { return readCompressed(in, accounter); }
    }
    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream d = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        write(tag, (DataOutput) d);
        d.close();
    }
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) { writeCompressed(tag, out); }
    }

    public static CompoundTag read(DataInput in) throws IOException { return read(in, NbtAccounter.unlimitedHeap()); }
    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        Tag t = readUnnamedTag(in, accounter);
        if (t instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }
    public static void write(CompoundTag tag, DataOutput out) throws IOException { writeUnnamedTag(tag, out); }

    /** A root tag: type id, (ignored) name, payload. */
    public static Tag readUnnamedTag(DataInput in, NbtAccounter accounter) throws IOException {
        byte id = in.readByte();
        if (id == Tag.TAG_END) return EndTag.INSTANCE;
        in.readUTF();
        return readPayload(id, in, accounter, 0);
    }
    public static void writeUnnamedTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() == Tag.TAG_END) return;
        out.writeUTF("");
        tag.write(out);
    }

    public static Tag readPayload(byte id, DataInput in, NbtAccounter acc, int depth) throws IOException {
        // Depth is capped by Tag.MAX_DEPTH, whatever maxDepth the NbtAccounter was built with,
        // since this stub's accounter drops that argument, while Minecraft's accounter applies its
        // own depth limit.
        if (depth > Tag.MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity, depth > " + Tag.MAX_DEPTH);
        switch (id) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: acc.accountBytes(9); return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: acc.accountBytes(10); return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: acc.accountBytes(12); return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: acc.accountBytes(16); return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: acc.accountBytes(12); return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: acc.accountBytes(16); return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: { String s = in.readUTF(); acc.accountBytes(36 + 2L * s.length()); return StringTag.valueOf(s); }
            case Tag.TAG_BYTE_ARRAY: {
                int n = in.readInt(); acc.accountBytes(24 + n);
                byte[] b = new byte[n]; in.readFully(b); return new ByteArrayTag(b);
            }
            case Tag.TAG_INT_ARRAY: {
                int n = in.readInt(); acc.accountBytes(24 + 4L * n);
                int[] a = new int[n]; for (int i = 0; i < n; i++) a[i] = in.readInt(); return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                int n = in.readInt(); acc.accountBytes(24 + 8L * n);
                long[] a = new long[n]; for (int i = 0; i < n; i++) a[i] = in.readLong(); return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte type = in.readByte(); int n = in.readInt(); acc.accountBytes(37 + 4L * n);
                if (type == Tag.TAG_END && n > 0) throw new IOException("Missing type on ListTag");
                List<Tag> list = new ArrayList<>(Math.min(n, 512));
                for (int i = 0; i < n; i++) list.add(readPayload(type, in, acc, depth + 1));
                return new ListTag(list, type);
            }
            case Tag.TAG_COMPOUND: {
                acc.accountBytes(48);
                Map<String, Tag> map = new HashMap<>();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    acc.accountBytes(36 + 2L * key.length());
                    map.put(key, readPayload(t, in, acc, depth + 1));
                }
                CompoundTag c = new CompoundTag();
                map.forEach(c::put);
                return c;
            }
            default: throw new IOException("Invalid tag id: " + id);
        }
    }
}
