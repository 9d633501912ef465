// Stand-in for Minecraft 1.21.1's BucketItem: picks up a fluid source or pours its fluid where the player looks.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid getFluid() { return content; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        boolean empty = content == Fluids.EMPTY;
        BlockHitResult hit = lookedAt(level, player, empty);
        if (hit == null) return InteractionResultHolder.pass(stack);
        BlockPos pos = hit.getBlockPos();
        if (empty) {
            FluidState fs = level.getBlockState(pos).getFluidState();
            if (fs.isEmpty() || !fs.isSource()) return InteractionResultHolder.fail(stack);
            Item filled = fs.getType().getBucket();
            if (filled == null || filled == Items.AIR) return InteractionResultHolder.fail(stack);
            // Vanilla drains through the block's BucketPickup, so a waterlogged block keeps its
            // block; this stub turns the whole block into air.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 11);
            return InteractionResultHolder.sidedSuccess(filledResult(stack, player, new ItemStack(filled)), level.isClientSide);
        }
        BlockPos target = pos.relative(hit.getDirection());
        if (!emptyContents(player, level, target, hit)) return InteractionResultHolder.fail(stack);
        return InteractionResultHolder.sidedSuccess(getEmptySuccessItem(stack, player), level.isClientSide);
    }

    public static ItemStack getEmptySuccessItem(ItemStack stack, Player player) {
        return player.hasInfiniteMaterials() ? stack : new ItemStack(Items.BUCKET);
    }

    private static ItemStack filledResult(ItemStack held, Player player, ItemStack filled) {
        if (player.hasInfiniteMaterials()) {
            if (!player.getInventory().contains(filled)) player.getInventory().add(filled);
            return held;
        }
        held.shrink(1);
        if (held.isEmpty()) return filled;
        if (!player.getInventory().add(filled)) player.drop(filled, false);
        return held;
    }

    /** Pours the fluid at {@code pos} if the block there is air or replaceable by it. */
    public boolean emptyContents(@Nullable Player player, Level level, BlockPos pos, @Nullable BlockHitResult hit) {
        if (content == Fluids.EMPTY) return false;
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.canBeReplaced()) {
            // Vanilla also evaporates water in ultrawarm dimensions, fills waterloggable blocks
            // and drops what it replaces; this stub only sets the fluid block.
            level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), 11);
            return true;
        }
        return hit != null && emptyContents(player, level, hit.getBlockPos().relative(hit.getDirection()), null);
    }

    /** Steps along the player's look (reach 4.5): the first solid block, or with {@code sources} the first fluid source. */
    @Nullable
    static BlockHitResult lookedAt(Level level, Player player, boolean sources) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        BlockPos prev = BlockPos.containing(eye);
        // Reach is fixed at 4.5 and blocks count as full cubes, where vanilla clips a ray against
        // outline shapes up to the player's interaction range.
        for (double d = 0; d <= 4.5; d += 0.01) {
            Vec3 at = eye.add(look.x * d, look.y * d, look.z * d);
            BlockPos pos = BlockPos.containing(at);
            if (pos.equals(prev) && d > 0) continue;
            BlockState state = level.getBlockState(pos);
            FluidState fs = state.getFluidState();
            boolean hit = sources ? (!fs.isEmpty() && fs.isSource()) || (!state.isAir() && fs.isEmpty())
                    : !state.isAir() && fs.isEmpty();
            if (hit) {
                Direction face = Direction.UP;
                for (Direction dir : Direction.values())
                    if (pos.relative(dir).equals(prev)) face = dir;
                return new BlockHitResult(at, face, pos, false);
            }
            prev = pos;
        }
        return null;
    }
}
