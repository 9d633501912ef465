package com.gardatec.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * A pulsing box drawn through walls around a machine's position, so it can be
 * found in the world.
 *
 * <p>Client-only: {@link #show} latches a position on the client and the box is
 * drawn until it times out or is cleared.
 */
public final class MachineHighlight {

    /** How long the highlight stays before it goes out by itself (15s). */
    private static final int DURATION_TICKS = 300;

    // Highlight colour (cyan).
    private static final float R = 0.55F;
    private static final float G = 0.95F;
    private static final float B = 1.0F;

    /** Line render type that ignores depth, so it shows through every wall in the way. */
    private static final RenderType LINES_THROUGH_WALLS = RenderType.create(
            "gardatec_machine_highlight",
            DefaultVertexFormat.POSITION_COLOR_NORMAL,
            VertexFormat.Mode.LINES,
            256,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.RENDERTYPE_LINES_SHADER)
                    .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.of(2.5)))
                    .setLayeringState(RenderStateShard.VIEW_OFFSET_Z_LAYERING)
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setOutputState(RenderStateShard.ITEM_ENTITY_TARGET)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setDepthTestState(RenderStateShard.NO_DEPTH_TEST)
                    .createCompositeState(false));

    /** Null while nothing is being pointed at. */
    @Nullable
    private static BlockPos target;
    /**
     * The dimension where show() was called; the box is drawn only while the player is in it.
     */
    @Nullable
    private static ResourceKey<Level> dimension;
    /**
     * Game time of the last tick the box is drawn; it goes out once time passes this.
     */
    private static long until;

    private MachineHighlight() {
    }

    /** Highlight this spot. Re-showing an already-lit spot just renews it. */
    public static void show(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // Stores an immutable copy, so a mutable position the caller reuses cannot move the box.
        target = pos.immutable();
        dimension = mc.level.dimension();
        // Re-showing restarts the full 300-tick window.
        until = mc.level.getGameTime() + DURATION_TICKS;
    }

    /** Turns the highlight off early. */
    public static void clear() {
        // Only target is dropped; active() checks it first, so stale dimension and until are never
        // read.
        target = null;
    }

    /** The highlighted spot, or null once it has faded. */
    @Nullable
    public static BlockPos target() {
        return active() ? target : null;
    }

    private static boolean active() {
        Minecraft mc = Minecraft.getInstance();
        // A dimension change hides the box without clearing it. Returning before it times out
        // shows it again.
        if (target == null || mc.level == null || !mc.level.dimension().equals(dimension)) {
            return false;
        }
        // Once expired, target is nulled, so the next show() is needed to light it again.
        if (mc.level.getGameTime() > until) {
            target = null;
            return false;
        }
        return true;
    }

    private static float pulse(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // One full pulse every 20 ticks. At game time 25 with partial tick 0.5, t = 5.5 / 20 =
        // 0.275.
        float t = ((mc.level.getGameTime() % 20) + partialTick) / 20.0F;
        // Maps the sine into 0..1.
        return 0.5F + 0.5F * Mth.sin(t * (float) (Math.PI * 2));
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawn once a frame at this single stage; active() also guarantees mc.level is set, which
        // pulse() needs.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || !active()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        float pulse = pulse(event.getPartialTick().getGameTimeDeltaPartialTick(false));

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // The pose stack is camera-relative, so this shift lets the box use world coordinates.
        pose.translate(-cam.x, -cam.y, -cam.z);

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(LINES_THROUGH_WALLS);

        // The block and the one above it, a hair bigger so its edges don't share
        // a plane with the real ones, pushing further out as it pulses.
        AABB box = new AABB(target)
                .expandTowards(0, 1, 0)
                .inflate(0.02 + 0.06 * pulse);
        // Alpha swings between 0.55 and 1.0 with the pulse.
        LevelRenderer.renderLineBox(pose, lines, box, R, G, B, 0.55F + 0.45F * pulse);

        // Flushes this render type now, so the lines are drawn at this stage with the pose still
        // pushed.
        buffers.endBatch(LINES_THROUGH_WALLS);
        pose.popPose();
    }
}
