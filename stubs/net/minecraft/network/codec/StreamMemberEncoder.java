// Stand-in for Minecraft 1.21.1's StreamMemberEncoder: a value's own write(buf) method as an encoder.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
