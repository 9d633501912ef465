// Stand-in for Minecraft 1.21.1's BlockPlaceContext: where a block item would place, and whether it replaces the clicked block.
package net.minecraft.world.item.context;

import java.util.Arrays;
import java.util.Comparator;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked = true;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this(player.level(), player, hand, stack, hit);
    }

    public BlockPlaceContext(UseOnContext ctx) {
        this(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(), ctx.getHitResult());
    }

    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        this.relativePos = hit.getBlockPos().relative(hit.getDirection());
        this.replaceClicked = level.getBlockState(hit.getBlockPos()).canBeReplaced(this);
    }

    /** A context placing at {@code pos}, as if its {@code side} face were clicked. */
    public static BlockPlaceContext at(BlockPlaceContext ctx, BlockPos pos, Direction side) {
        return new BlockPlaceContext(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(),
                new BlockHitResult(new Vec3(pos.getX() + 0.5 + side.getStepX() * 0.5,
                        pos.getY() + 0.5 + side.getStepY() * 0.5,
                        pos.getZ() + 0.5 + side.getStepZ() * 0.5), side, pos, false));
    }

    @Override public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }

    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this);
    }

    public boolean replacingClickedOnBlock() { return replaceClicked; }

    public Direction getNearestLookingDirection() { return orderedByNearest(getPlayer())[0]; }

    public Direction getNearestLookingVerticalDirection() {
        Player p = getPlayer();
        return p != null && p.getXRot() < 0 ? Direction.UP : Direction.DOWN;
    }

    public Direction[] getNearestLookingDirections() {
        Direction[] dirs = orderedByNearest(getPlayer());
        if (replaceClicked) return dirs;
        Direction face = getClickedFace();
        int i = 0;
        while (i < dirs.length && dirs[i] != face.getOpposite()) i++;
        if (i > 0 && i < dirs.length) {
            System.arraycopy(dirs, 0, dirs, 1, i);
            dirs[0] = face.getOpposite();
        }
        return dirs;
    }

    /** The six directions, the one the entity looks along first. */
    static Direction[] orderedByNearest(@Nullable Player p) {
        // Sorts by each direction's dot product with the look vector, keeping ties in enum order,
        // and treats a missing player as looking straight down. Minecraft's
        // Direction.orderedByNearest builds the order from pitch and yaw instead, so the
        // directions after the first can come out in a different order.
        Vec3 look = p == null ? new Vec3(0, -1, 0) : p.getLookAngle();
        Direction[] dirs = Direction.values().clone();
        Arrays.sort(dirs, Comparator.comparingDouble(d -> -(d.getStepX() * look.x + d.getStepY() * look.y + d.getStepZ() * look.z)));
        return dirs;
    }
}
