// Stand-in for Minecraft 1.21.1's Packet: a message to a listener; the stand-in hands packets over in memory.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /** Runs the packet's effect on the receiving side's listener. */
    void handle(T listener);
}
