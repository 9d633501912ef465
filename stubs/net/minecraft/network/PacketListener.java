// Stand-in for Minecraft 1.21.1's PacketListener: the receiving end of packets (the stand-in delivers packets directly).
package net.minecraft.network;

public interface PacketListener {
}
