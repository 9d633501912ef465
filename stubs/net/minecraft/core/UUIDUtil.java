// Stand-in for Minecraft 1.21.1's UUIDUtil: UUID codecs (four-int array form) and int-array conversion.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

import java.util.Arrays;
import java.util.UUID;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.INT_STREAM.comapFlatMap(
            s -> {
                int[] a = s.toArray();
                return a.length == 4 ? DataResult.success(uuidFromIntArray(a))
                        : DataResult.error(() -> "Input is not a list of 4 ints: " + Arrays.toString(a));
            },
            u -> Arrays.stream(uuidToIntArray(u)));
    public static final Codec<UUID> STRING_CODEC = Codec.STRING.comapFlatMap(s -> {
        try {
            return DataResult.success(UUID.fromString(s));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID " + s + ": " + e.getMessage());
        }
    }, UUID::toString);
    /** Accepts either form, writes the int array. */
    public static final Codec<UUID> LENIENT_CODEC = Codec.withAlternative(CODEC, STRING_CODEC);
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public UUID decode(ByteBuf buf) { return new UUID(buf.readLong(), buf.readLong()); }

        @Override
        public void encode(ByteBuf buf, UUID u) {
            buf.writeLong(u.getMostSignificantBits());
            buf.writeLong(u.getLeastSignificantBits());
        }
    };

    private UUIDUtil() {}

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public static int[] uuidToIntArray(UUID u) {
        long hi = u.getMostSignificantBits(), lo = u.getLeastSignificantBits();
        return new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo};
    }
}
