// Stand-in for NeoForge 21.1's NetworkRegistry: the registered payload types, and delivery between the two sides of the one-JVM game.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import standin.Sides;

public final class NetworkRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();
    /** Payloads rejected on receipt (decoding failed), newest last; for tests and the host. */
    private static final List<String> REJECTED = new ArrayList<>();

    /** One registered payload type. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version,
            boolean toClient, boolean toServer, boolean optional, HandlerThread thread) {
        @Override
        public String toString() {
            String dir = toClient && toServer ? "both ways" : toClient ? "to client" : "to server";
            return type.id() + " (" + dir + ", version " + version + ")";
        }
    }

    static synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version,
            boolean toClient, boolean toServer, boolean optional, HandlerThread thread) {
        if (PAYLOADS.containsKey(type.id())) throw new IllegalStateException("Payload type " + type.id() + " is already registered");
        PAYLOADS.put(type.id(), new Registration<>(type, codec, handler, version, toClient, toServer, optional, thread));
    }

    /** Every registered payload type, in registration order. */
    public static synchronized List<Registration<?>> getPayloads() { return List.copyOf(PAYLOADS.values()); }

    /** Readable lines, one per registered payload type. */
    public static List<String> describe() { return getPayloads().stream().map(Registration::toString).toList(); }

    public static synchronized List<String> getRejected() { return Collections.unmodifiableList(new ArrayList<>(REJECTED)); }

    /** Host side: forgets registrations (a fresh load). */
    public static synchronized void clear() { PAYLOADS.clear(); REJECTED.clear(); }

    public static void sendToServer(CustomPacketPayload payload) {
        Registration<?> reg = lookup(payload, PacketFlow.SERVERBOUND);
        byte[] bytes = encode(reg, payload);
        Sides.toServer.add(() -> receive(reg, bytes, PacketFlow.SERVERBOUND, Sides.serverPlayer));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Registration<?> reg = lookup(payload, PacketFlow.CLIENTBOUND);
        byte[] bytes = encode(reg, payload);
        // One client in this game: the one whose server twin is Sides.serverPlayer.
        if (player == null || player != Sides.serverPlayer) return;
        Sides.toClient.add(() -> receive(reg, bytes, PacketFlow.CLIENTBOUND, Sides.localPlayer));
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        if (Sides.serverPlayer != null) sendToPlayer(Sides.serverPlayer, payload);
        else encode(lookup(payload, PacketFlow.CLIENTBOUND), payload);
    }

    private static Registration<?> lookup(CustomPacketPayload payload, PacketFlow flow) {
        Registration<?> reg;
        synchronized (NetworkRegistry.class) { reg = PAYLOADS.get(payload.type().id()); }
        if (reg == null) throw new IllegalStateException("Unknown custom packet payload: " + payload.type().id());
        if (flow == PacketFlow.SERVERBOUND ? !reg.toServer() : !reg.toClient())
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent " + flow);
        return reg;
    }

    private static RegistryAccess registryAccess() {
        return Sides.server != null ? Sides.server.registryAccess() : RegistryAccess.global();
    }

    /** Encodes with the registered codec (always, as NeoForge does on memory connections too). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static byte[] encode(Registration<?> reg, CustomPacketPayload payload) {
        ByteBuf raw = Unpooled.buffer();
        try {
            ((StreamCodec) reg.codec()).encode(new RegistryFriendlyByteBuf(raw, registryAccess()), payload);
            return ByteBufUtil.getBytes(raw);
        } finally {
            raw.release();
        }
    }

    /** Decodes on the receiving side and runs the handler; a payload that fails to decode is logged and dropped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void receive(Registration<?> reg, byte[] bytes, PacketFlow flow, Player player) {
        if (player == null) {
            LOGGER.warn("Dropping payload {}: no {} player", reg.type().id(), flow == PacketFlow.SERVERBOUND ? "server" : "client");
            return;
        }
        ByteBuf raw = Unpooled.wrappedBuffer(bytes);
        CustomPacketPayload payload;
        try {
            payload = (CustomPacketPayload) ((StreamCodec) reg.codec()).decode(new RegistryFriendlyByteBuf(raw, registryAccess()));
            if (raw.isReadable())
                throw new IllegalStateException("Payload was larger than expected, found " + raw.readableBytes() + " bytes extra");
        } catch (RuntimeException e) {
            // A payload that fails to decode or leaves bytes unread is only logged, recorded and
            // dropped, and the sender stays connected; over a real Minecraft connection such a
            // decode error closes the connection.
            String msg = reg.type().id() + ": " + e;
            synchronized (NetworkRegistry.class) { REJECTED.add(msg); }
            LOGGER.error("Rejected payload {}", msg);
            return;
        } finally {
            raw.release();
        }
        ((IPayloadHandler) reg.handler()).handle(payload, new Context(player, flow));
    }

    /** The context handed to handlers. */
    private record Context(Player player, PacketFlow flow) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                LOGGER.error("Failed to process a synchronized task of a payload", e);
                return CompletableFuture.failedFuture(e);
            }
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            try {
                return CompletableFuture.completedFuture(task.get());
            } catch (RuntimeException e) {
                LOGGER.error("Failed to process a synchronized task of a payload", e);
                return CompletableFuture.failedFuture(e);
            }
        }

        @Override
        public void reply(CustomPacketPayload payload) {
            if (flow == PacketFlow.SERVERBOUND) sendToPlayer((ServerPlayer) player, payload);
            else sendToServer(payload);
        }

        @Override
        public void disconnect(Component reason) {
            // Only logs: nothing is sent and the player stays connected, whereas NeoForge's
            // context closes the connection with this reason.
            LOGGER.warn("Payload handler asked to disconnect {}: {}", player, reason.getString());
        }
    }

    private NetworkRegistry() {}
}
