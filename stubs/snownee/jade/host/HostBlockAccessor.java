// Stand-in for Jade's BlockAccessor implementation: a block position in a level as seen by one player.
package snownee.jade.host;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import snownee.jade.api.BlockAccessor;

/**
 * Unlike Jade, the hit result is fixed at the block centre and showDetails is always false,
 * whatever the player aims at or presses.
 */
public record HostBlockAccessor(Level getLevel, @Nullable Player getPlayer, BlockPos getPosition, Direction getSide,
                                CompoundTag getServerData, boolean isServerConnected) implements BlockAccessor {
    @Override
    public BlockState getBlockState() {
        return getLevel.getBlockState(getPosition);
    }

    @Override
    public Block getBlock() {
        return getBlockState().getBlock();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity() {
        return getLevel.getBlockEntity(getPosition);
    }

    @Override
    public BlockHitResult getHitResult() {
        return new BlockHitResult(Vec3.atCenterOf(getPosition), getSide, getPosition, false);
    }

    @Override
    public boolean showDetails() {
        return false;
    }
}
