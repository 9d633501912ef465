package com.gardatec.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.gardatec.block.ReliquaryBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Lit candles around the reliquary, one per unlocked slot, drifting over time
 * and drawn at full brightness.
 */
public class ReliquaryRenderer implements BlockEntityRenderer<ReliquaryBlockEntity> {

    /**
     * One lit candle state, built once and shared by every reliquary.
     */
    private static final BlockState CANDLE =
            Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true);

    private final BlockRenderDispatcher blocks;

    public ReliquaryRenderer(BlockEntityRendererProvider.Context context) {
        this.blocks = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(
            ReliquaryBlockEntity reliquary,
            float partialTick,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay
    ) {
        // Without a level there is no game time to animate from.
        if (reliquary.getLevel() == null) {
            return;
        }
        int unlocked = reliquary.unlocked();
        // Desphase the animation per block, or all the candles flicker in 
        // perfect line.
        double time = reliquary.getLevel().getGameTime()
                + (reliquary.getBlockPos().asLong() % 400)
                + partialTick;

        // asLong() % 400 keeps the sign of the position, so the per-block offset ranges from -399
        // to 399 ticks.
        for (int candle = 0; candle < unlocked; candle++) {
            Vec3 at = ReliquaryBlockEntity.candlePos(reliquary.getBlockState(), candle, unlocked, time);
            pose.pushPose();
            // The pose starts at the block's corner, so at is in block-local coordinates.
            pose.translate(at.x, at.y, at.z);
            // Shrink to candle size and centre the block model on the position.
            pose.scale(ReliquaryBlockEntity.CANDLE_SCALE, ReliquaryBlockEntity.CANDLE_SCALE,
                    ReliquaryBlockEntity.CANDLE_SCALE);
            // This runs in scaled units: -0.5 model units is 0.225 blocks. That centres the unit
            // model on at in x and z, with its base at at.y.
            pose.translate(-0.5, 0.0, -0.5);
            // 0xF000F0 packs block light and sky light both at 15, ignoring the light passed in.
            blocks.renderSingleBlock(CANDLE, pose, buffers, 0xF000F0, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
    }

    /**
     * Covers a 3×3×3 box of blocks. A candle drifting more than one block out may be culled.
     */
    @Override
    public AABB getRenderBoundingBox(ReliquaryBlockEntity reliquary) {
        // Drift can carry a candle outside the block itself.
        return new AABB(reliquary.getBlockPos()).inflate(1.0);
    }
}
