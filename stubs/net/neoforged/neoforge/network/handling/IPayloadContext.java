// Stand-in for NeoForge 21.1's IPayloadContext: the receiving side's view of a payload (its player, work on the game thread, replies).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending ServerPlayer on the server; the local player on the client. */
    Player player();

    /** Which way the payload travelled. */
    PacketFlow flow();

    /** Runs the work on the game thread (handlers already run there, so at once). */
    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);

    /** Sends a payload back to the other side. */
    void reply(CustomPacketPayload payload);

    void disconnect(Component reason);
}
