// Stand-in for NeoForge 21.1's PayloadRegistrar: registers play payload types with their stream codecs and handlers, under a version.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final String version;
    private final boolean optional;
    private final HandlerThread thread;

    public PayloadRegistrar(String version) { this(version, false, HandlerThread.MAIN); }

    private PayloadRegistrar(String version, boolean optional, HandlerThread thread) {
        this.version = version;
        this.optional = optional;
        this.thread = thread;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.register(type, codec, handler, version, true, false, optional, thread);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.register(type, codec, handler, version, false, true, optional, thread);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.register(type, codec, handler, version, true, true, optional, thread);
        return this;
    }

    /** Readable lines, one per registered payload type (see NetworkRegistry). */
    public static java.util.List<String> registered() { return NetworkRegistry.describe(); }

    public PayloadRegistrar executesOn(HandlerThread thread) { return new PayloadRegistrar(version, optional, thread); }

    public PayloadRegistrar optional() { return new PayloadRegistrar(version, true, thread); }

    public PayloadRegistrar versioned(String version) { return new PayloadRegistrar(version, optional, thread); }
}
