// Stand-in for NeoForge 21.1's PacketDistributor: sends payloads to the other side (encoded and decoded through their registered codecs).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    /** Client → server; the server handler runs in the next server phase of Host.tick. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToServer(payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.sendToServer(p);
    }

    /** Server → that player's client. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToPlayer(player, payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.sendToPlayer(player, p);
    }

    /** Server → every connected client (the one local client here). */
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToAllPlayers(payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.sendToAllPlayers(p);
    }

    private PacketDistributor() {}
}
