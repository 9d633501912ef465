// Stand-in for Minecraft 1.21.1's ClientGamePacketListener: the client side's receiver of game packets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

    void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet);
}
