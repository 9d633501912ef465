// Stand-in for Minecraft 1.21.1's BlockRenderDispatcher: block rendering accepts calls and draws nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    /** How many single blocks were asked for (a caller may check a renderer drew). */
    public int singleBlocksRendered;

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        singleBlocksRendered++;
    }
}
