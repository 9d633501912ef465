// Stand-in for Minecraft 1.21.1's GlobalPos: a block position in a named dimension.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Pairs a dimension key with a block position; the stream codec writes the dimension before the
 * position, and CODEC builds through of(), which stores pos.immutable().
 */
public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    public static final Codec<GlobalPos> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(GlobalPos::dimension),
            BlockPos.CODEC.fieldOf("pos").forGetter(GlobalPos::pos)
    ).apply(i, GlobalPos::of));
    public static final StreamCodec<ByteBuf, GlobalPos> STREAM_CODEC = new StreamCodec<>() {
        private final StreamCodec<ByteBuf, ResourceKey<Level>> dim = ResourceKey.streamCodec(Registries.DIMENSION);

        @Override
        public GlobalPos decode(ByteBuf buf) { return new GlobalPos(dim.decode(buf), BlockPos.STREAM_CODEC.decode(buf)); }

        @Override
        public void encode(ByteBuf buf, GlobalPos p) {
            dim.encode(buf, p.dimension);
            BlockPos.STREAM_CODEC.encode(buf, p.pos);
        }
    };

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos.immutable()); }

    public boolean isCloseEnough(ResourceKey<Level> dim, BlockPos other, int maxDistance) {
        return dimension.equals(dim) && pos.distManhattan(other) <= maxDistance;
    }

    @Override
    public String toString() { return dimension.location() + " " + pos; }
}
