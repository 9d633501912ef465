// Stand-in for Minecraft 1.21.1's PacketFlow: the direction a packet travels.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND;

    public PacketFlow getOpposite() { return this == CLIENTBOUND ? SERVERBOUND : CLIENTBOUND; }

    public boolean isClientbound() { return this == CLIENTBOUND; }

    public boolean isServerbound() { return this == SERVERBOUND; }
}
