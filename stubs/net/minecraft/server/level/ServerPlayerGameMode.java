// Stand-in for Minecraft 1.21.1's ServerPlayerGameMode: the right-click rules (RightClickBlock event, sneak bypass, block use, item useOn, item use in the air).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public boolean isCreative() { return player.getAbilities().instabuild; }

    /** Right-click on a block with the stack in {@code hand} (Minecraft 1.21.1 order). */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        return useItemOn((Player) player, level, stack, hand, hit);
    }

    /**
     * The shared rule, for either side's player: RightClickBlock event (cancel = its result); onItemUseFirst;
     * block use unless sneaking with something in a hand (useItemOn, then useWithoutItem for the main hand
     * on PASS_TO_DEFAULT_BLOCK_INTERACTION); then the item's useOn (creative keeps the count).
     */
    public static InteractionResult useItemOn(Player player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) return event.getCancellationResult();
        UseOnContext ctx = new UseOnContext(player, hand, hit);
        if (!event.getUseItem().isFalse()) {
            InteractionResult first = stack.onItemUseFirst(ctx);
            if (first != InteractionResult.PASS) return first;
        }
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean skipBlock = player.isSecondaryUseActive() && holding
                && !(player.getMainHandItem().doesSneakBypassUse(level, pos, player) && player.getOffhandItem().doesSneakBypassUse(level, pos, player));
        if (event.getUseBlock().isTrue() || event.getUseBlock().isDefault() && !skipBlock) {
            ItemInteractionResult r = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (r.consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r2 = level.getBlockState(pos).useWithoutItem(level, player, hit);
                if (r2.consumesAction()) return r2;
            }
        }
        if (event.getUseItem().isTrue() || !stack.isEmpty() && event.getUseItem().isDefault()) {
            if (event.getUseItem().isFalse()) return InteractionResult.PASS;
            UseOnContext use = new UseOnContext(player, hand, hit);
            if (player.hasInfiniteMaterials()) {
                int n = stack.getCount();
                InteractionResult r3 = stack.useOn(use);
                stack.setCount(n);
                return r3;
            }
            return stack.useOn(use);
        }
        return InteractionResult.PASS;
    }

    /** Right-click in the air with the stack in {@code hand}: Item.use, the returned stack goes into the hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        return useItem((Player) player, level, stack, hand);
    }

    public static InteractionResult useItem(Player player, Level level, ItemStack stack, InteractionHand hand) {
        int count = stack.getCount();
        int damage = stack.getDamageValue();
        InteractionResultHolder<ItemStack> r = stack.use(level, player, hand);
        ItemStack out = r.getObject();
        if (out == stack && out.getCount() == count && out.getDamageValue() == damage) return r.getResult();
        if (out != stack) player.setItemInHand(hand, out);
        if (player.hasInfiniteMaterials() && out != ItemStack.EMPTY) {
            out.setCount(count);
            if (out.isDamageableItem() && out.getDamageValue() != damage) out.setDamageValue(damage);
        }
        if (out.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return r.getResult();
    }

    /**
     * Host entry (like Minecraft.startUseItem, server half): tries each hand on the block, then each hand's
     * item use in the air, stopping at the first result that consumes the action (or a FAIL on the block).
     */
    public InteractionResult rightClickBlock(BlockHitResult hit) {
        Level level = player.level();
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            InteractionResult r = useItemOn(player, level, stack, hand, hit);
            if (r.consumesAction() || r == InteractionResult.FAIL) return r;
            if (!stack.isEmpty()) {
                InteractionResult u = useItem(player, level, player.getItemInHand(hand), hand);
                if (u.consumesAction()) return u;
            }
        }
        return InteractionResult.PASS;
    }

    /** Host entry: right-click in the air with each hand in turn. */
    public InteractionResult rightClickAir() {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.isEmpty()) continue;
            InteractionResult u = useItem(player, player.level(), stack, hand);
            if (u.consumesAction()) return u;
        }
        return InteractionResult.PASS;
    }
}
