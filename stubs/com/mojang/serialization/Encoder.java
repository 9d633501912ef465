// Stand-in for DataFixerUpper's Encoder: turns a value into a format value (JSON, NBT) through DynamicOps.
package com.mojang.serialization;

public interface Encoder<A> {
    /** Encodes input; prefix is what was there before (maps merge into it, other values replace it). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }
}
