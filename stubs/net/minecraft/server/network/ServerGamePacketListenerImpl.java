// Stand-in for Minecraft 1.21.1's ServerGamePacketListenerImpl: a server player's connection; sent packets are handed to the client half in memory (next client phase).
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import standin.Sides;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private boolean disconnected;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /** Delivers the packet to the client's listener (only the linked player has a client). */
    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        // Packets for any player other than Sides.serverPlayer are dropped, as is everything after
        // disconnect(); the real listener writes each packet to its network connection instead of
        // queueing it in memory.
        if (disconnected || Sides.serverPlayer != player) return;
        Sides.toClient.add(() -> {
            Object conn = Minecraft.getInstance().getConnection();
            ClientGamePacketListener listener = conn instanceof ClientGamePacketListener l ? l : CLIENT_HANDLER;
            ((Packet<ClientGamePacketListener>) packet).handle(listener);
        });
    }

    /**
     * Only sets a flag, unlike the real disconnect, which takes a reason and sends it to the
     * client before closing.
     */
    public void disconnect() { disconnected = true; }
    public boolean isDisconnected() { return disconnected; }

    /** What the client does with the game packets the stand-in sends. */
    private static final ClientGamePacketListener CLIENT_HANDLER = new ClientGamePacketListener() {
        @Override public void handleContainerSetSlot(ClientboundContainerSetSlotPacket p) {
            LocalPlayer lp = Sides.localPlayer;
            if (lp == null) return;
            int id = p.getContainerId();
            if (id == ClientboundContainerSetSlotPacket.CARRIED_ITEM) {
                lp.containerMenu.setCarried(p.getItem().copy());
            } else if (id == ClientboundContainerSetSlotPacket.PLAYER_INVENTORY) {
                lp.getInventory().setItem(p.getSlot(), p.getItem().copy());
            } else if (id == 0 && p.getSlot() >= 0 && p.getSlot() < lp.inventoryMenu.slots.size()) {
                lp.inventoryMenu.setItem(p.getSlot(), p.getStateId(), p.getItem().copy());
            } else if (id == lp.containerMenu.containerId && p.getSlot() >= 0 && p.getSlot() < lp.containerMenu.slots.size()) {
                lp.containerMenu.setItem(p.getSlot(), p.getStateId(), p.getItem().copy());
            }
        }

        @Override public void handleBlockEntityData(ClientboundBlockEntityDataPacket p) {
            if (Sides.clientLevel == null) return;
            BlockEntity be = Sides.clientLevel.getBlockEntity(p.getPos());
            if (be != null && be.getType() == p.getType()) be.onDataPacket(p, Sides.clientLevel.registryAccess());
        }
    };
}
