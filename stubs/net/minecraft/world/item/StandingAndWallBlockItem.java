// Stand-in for Minecraft 1.21.1's StandingAndWallBlockItem: places the standing block, or the wall block against a wall.
package net.minecraft.world.item;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StandingAndWallBlockItem extends BlockItem {
    protected final Block wallBlock;
    private final Direction attachmentDirection;

    public StandingAndWallBlockItem(Block block, Block wallBlock, Properties properties, Direction attachmentDirection) {
        super(block, properties);
        this.wallBlock = wallBlock;
        this.attachmentDirection = attachmentDirection;
        BY_BLOCK.put(wallBlock, this);
    }

    protected boolean canPlace(LevelReader level, BlockState state, BlockPos pos) { return state.canSurvive(level, pos); }

    @Nullable @Override
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState chosen = null;
        LevelReader level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        for (Direction dir : context.getNearestLookingDirections()) {
            if (dir == attachmentDirection.getOpposite()) continue;
            BlockState s = dir == attachmentDirection ? getBlock().getStateForPlacement(context) : wallBlock.getStateForPlacement(context);
            if (s != null && canPlace(level, s, pos)) { chosen = s; break; }
        }
        // Unlike Minecraft, which also returns null when an entity blocks the chosen state's
        // space, this stub returns the first state that can survive.
        return chosen;
    }

    @Override
    public void registerBlocks(Map<Block, Item> map, Item item) {
        super.registerBlocks(map, item);
        if (wallBlock != null) map.put(wallBlock, item);
    }
}
