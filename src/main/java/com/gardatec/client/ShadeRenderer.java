package com.gardatec.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormatElement;
import com.mojang.math.Axis;
import com.gardatec.block.ShadeBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.SkullModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.pipeline.VertexConsumerWrapper;

/**
 * The Shade, rendered as a translucent, bobbing player head that spins in
 * place. The head wears one of the online players' skins (a different face
 * every few seconds). While the Shade is busy it spins faster, glows a little
 * stronger, and the items it shows orbit it as faded ghosts.
 */
public class ShadeRenderer implements BlockEntityRenderer<ShadeBlockEntity> {

    private static final int FACE_TICKS = 120;   // ~6 seconds per face
    private static final int ITEM_TICKS = 80;    // ~4 seconds per rotating item
    private static final int MAX_SHOWN = 6;

    private final SkullModel head;
    private final ItemRenderer items;

    public ShadeRenderer(BlockEntityRendererProvider.Context context) {
        this.head = new SkullModel(context.bakeLayer(ModelLayers.PLAYER_HEAD));
        this.items = context.getItemRenderer();
    }

    @Override
    public void render(ShadeBlockEntity shade, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = shade.getLevel();
        if (level == null) return;

        long seed = shade.getBlockPos().asLong();
        // Offsets the clock by 0 to 999 ticks per position so neighbouring Shades do not bob, spin
        // and swap faces in step. floorMod keeps the offset non-negative for negative packed
        // positions.
        long time = level.getGameTime() + Math.floorMod(seed, 1000L);
        // Wrapped at an hour, a whole number of spin and orbit turns, so a float still holds the
        // sub-tick fraction in a world that has run for millions of ticks.
        float t = time % 72000L + partialTick;
        boolean charged = !shade.free();

        // A gentle bob, and a spin that speeds up while the Shade is busy.
        float bob = Mth.sin(t * 0.05F) * 0.05F;
        // Degrees per tick are 0.5 when idle and 1.2 when busy. At t = 1000 a busy Shade sits at
        // 1200 % 360 = 120 degrees.
        float spin = t * (charged ? 1.2F : 0.5F) % 360.0F;

        // --- The head: a skinned player head, full-bright and translucent. ---
        pose.pushPose();
        pose.translate(0.5, 0.3 + bob, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(spin));
        // Model geometry has y pointing down, so flipping x and y stands the head upright.
        // Flipping two axes keeps the face winding.
        pose.scale(-1.0F, -1.0F, 1.0F);
        // Zeroes the head's own angles so all turning comes from the pose.
        head.setupAnim(0.0F, 0.0F, 0.0F);
        // Ghostly always, a little more opaque when busy, with a pale blue tint.
        {
            int alpha = charged ? 0xB0 : 0x80;
            // Packs ARGB: alpha 0x80 gives 0x80C8E6FF.
            int argb = alpha << 24 | 0xC8E6FF;
            // The face index advances once per FACE_TICKS, and adding the seed starts each Shade
            // on a different player.
            VertexConsumer buffer = buffers.getBuffer(RenderType.entityTranslucent(
                    face(time / FACE_TICKS + seed)));
            // 0xF000F0 is full sky and block light, so the head ignores the light around it.
            this.head.renderToBuffer(pose, buffer, 0xF000F0, OverlayTexture.NO_OVERLAY, argb);
        }
        pose.popPose();

        // --- Shown items orbit the head while busy, each with a pulsing,
        //     phase-shifted fade. The set rotates through the list over time. ---
        List<ItemStack> shown = shade.shown();
        // Besides gating on busy, the empty check keeps the modulo below from dividing by zero.
        if (!charged || shown.isEmpty()) return;

        int count = Math.min(MAX_SHOWN, shown.size());
        // The first list index shown advances one step per ITEM_TICKS. With 8 items and time / 80
        // = 13 it is 5, so indices 5, 6, 7, 0, 1, 2 are shown.
        int rotation = (int) Math.floorMod(time / ITEM_TICKS, (long) shown.size());

        for (int i = 0; i < count; i++) {
            ItemStack stack = shown.get((rotation + i) % shown.size());
            // Items sit evenly around the circle. Four items start at 0, 90, 180 and 270 degrees,
            // and all of them turn 1.5 degrees per tick.
            float angle = t * 1.5F + i * 360.0F / count;
            // The alpha multiplier swings between 0.25 and 0.70. The i * 1.7 phase keeps
            // neighbouring items from pulsing together.
            float fade = 0.25F + 0.45F * (0.5F + 0.5F * Mth.sin(t * 0.12F + i * 1.7F));

            pose.pushPose();
            pose.translate(0.5, 0.55 + Mth.sin(t * 0.07F + i) * 0.08, 0.5);
            pose.mulPose(Axis.YP.rotationDegrees(angle));
            // Pushing out after the rotation puts the orbit half a block from the head's axis.
            pose.translate(0.0, 0.0, 0.5);
            pose.scale(0.3F, 0.3F, 0.3F);
            items.renderStatic(stack, ItemDisplayContext.FIXED, 0xF000F0,
                    OverlayTexture.NO_OVERLAY, pose,
                    new Ghost(buffers, fade), level, (int) seed + i);
            pose.popPose();
        }
    }

    /**
     * Picks the skin of one of the online players by index, falling back to
     * the default skin when there is no connection or nobody is listed.
     */
    private static ResourceLocation face(long pick) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null) {
            // Copied so it can be sorted; the connection's collection is never sorted in place.
            List<PlayerInfo> online = new ArrayList<>(connection.getOnlinePlayers());
            if (!online.isEmpty()) {
                // Sort by uuid so the pick is stable regardless of list order.
                online.sort(Comparator.comparing(p -> p.getProfile().getId()));
                // floorMod keeps the index in range even when pick is negative, which a negative
                // seed can cause.
                return online.get((int) Math.floorMod(pick, (long) online.size()))
                        .getSkin().texture();
            }
        }
        return DefaultPlayerSkin.getDefaultTexture();
    }

    @Override
    public AABB getRenderBoundingBox(ShadeBlockEntity shade) {
        // Grown by a block so the head and orbiting items are not culled while the block's own box
        // is off screen.
        return new AABB(shade.getBlockPos()).inflate(1.0);
    }

    /**
     * Moves block-atlas item layers into the translucent item sheet, fades
     * every layer by the given alpha, and drops glint layers entirely.
     */
    private record Ghost(MultiBufferSource inner, float alpha) implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Glint layers are recognised by their name alone.
            String name = type.toString();
            if (name.contains("glint")) return NOTHING;
            // Solid and cutout types do not blend vertex alpha. Block-atlas layers therefore go to
            // the translucent item sheet, which draws from the same atlas.
            boolean blockAtlas = type == RenderType.solid() || type == RenderType.cutout()
                    || type == RenderType.cutoutMipped() || type == RenderType.translucent()
                    || type == Sheets.solidBlockSheet() || type == Sheets.cutoutBlockSheet()
                    || type == Sheets.translucentCullBlockSheet()
                    || type == Sheets.translucentItemSheet();
            return new Faded(inner.getBuffer(blockAtlas
                    ? Sheets.translucentItemSheet() : type), alpha);
        }
    }

    /** Scales every vertex's alpha by the fade, leaving rgb alone. */
    private static final class Faded extends VertexConsumerWrapper {
        private final float alpha;
        Faded(VertexConsumer inner, float alpha) {
            super(inner);
            this.alpha = alpha;
        }
        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            // Only alpha is scaled. With fades up to 0.70 the product stays within 0..255, and the
            // clamp holds it there for any fade.
            parent.setColor(r, g, b, Mth.clamp((int) (a * alpha), 0, 255));
            return this;
        }
    }

    /** A sink for glint layers that must not draw — nothing, ever. */
    private static final class Nothing extends VertexConsumerWrapper {
        /**
         * Has no parent. Every overridden call returns this without forwarding, so the vertex data
         * is dropped.
         */
        Nothing() { super(null); }
        public VertexConsumer addVertex(float x, float y, float z) { return this; }
        public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        public VertexConsumer setUv(float u, float v) { return this; }
        public VertexConsumer setUv1(int u, int v) { return this; }
        public VertexConsumer setUv2(int u, int v) { return this; }
        public VertexConsumer setNormal(float x, float y, float z) { return this; }
        public VertexConsumer misc(VertexFormatElement element, int... values) { return this; }
    }

    /**
     * Stateless, so one instance serves every glint layer.
     */
    private static final VertexConsumer NOTHING = new Nothing();
}
