// Stand-in host glue: the links between the server and client halves of the one-JVM game, and their queues.
package standin;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class Sides {
    public static MinecraftServer server;
    public static ServerLevel serverLevel;
    public static ServerPlayer serverPlayer;
    public static ClientLevel clientLevel;
    public static LocalPlayer localPlayer;
    /** Work for the client half (payloads, menu openings, slot sync), drained by Host.tick. */
    public static final Deque<Runnable> toClient = new ArrayDeque<>();
    /** Work for the server half (payloads, clicks), drained by Host.tick. */
    public static final Deque<Runnable> toServer = new ArrayDeque<>();

    private Sides() {}
}
