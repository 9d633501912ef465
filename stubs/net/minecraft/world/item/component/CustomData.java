// Stand-in for Minecraft 1.21.1's CustomData: a CompoundTag carried as an item component.
package net.minecraft.world.item.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    public static final Codec<CustomData> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encode(CustomData input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(NbtOps.INSTANCE.convertTo(ops, input.tag));
        }
        // Only a compound tag decodes here, unlike Minecraft's codec, which also accepts an SNBT
        // string and parses it into a compound.
        @Override public <T> DataResult<Pair<CustomData, T>> decode(DynamicOps<T> ops, T input) {
            Tag t = ops.convertTo(NbtOps.INSTANCE, input);
            return t instanceof CompoundTag c ? DataResult.success(Pair.of(new CustomData(c), input))
                    : DataResult.error(() -> "Not a compound tag: " + t);
        }
    };

    public static final StreamCodec<io.netty.buffer.ByteBuf, CustomData> STREAM_CODEC = new StreamCodec<>() {
        @Override public CustomData decode(io.netty.buffer.ByteBuf buf) {
            CompoundTag t = FriendlyByteBuf.readNbt(buf);
            return t == null ? EMPTY : new CustomData(t);
        }
        @Override public void encode(io.netty.buffer.ByteBuf buf, CustomData d) { FriendlyByteBuf.writeNbt(buf, d.tag); }
    };

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    public boolean isEmpty() { return tag.isEmpty(); }
    public boolean contains(String key) { return tag.contains(key); }
    public CompoundTag copyTag() { return tag.copy(); }
    public int size() { return tag.size(); }

    @Override public boolean equals(Object o) { return o == this || o instanceof CustomData d && tag.equals(d.tag); }
    @Override public int hashCode() { return tag.hashCode(); }
    @Override public String toString() { return tag.toString(); }
}
