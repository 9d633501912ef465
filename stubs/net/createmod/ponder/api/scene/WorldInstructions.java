// Stand-in for Ponder's WorldInstructions: changes to a scene's blocks.
package net.createmod.ponder.api.scene;

import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldInstructions {
    void showSection(Selection selection, Direction fadeInDirection);

    void hideSection(Selection selection, Direction fadeOutDirection);

    void setBlock(BlockPos pos, BlockState state, boolean spawnParticles);

    void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles);
}
