package com.gardatec.item;

import com.gardatec.GardatecAdvancements;
import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.config.GardatecConfig;
import com.gardatec.menu.ScryingFontMenu;
import com.gardatec.network.RadioRegistry;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModItems;
import com.gardatec.registry.ModSounds;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Opens the menu of the scrying font it is tuned to from a distance. It follows the font's id, so
 * a font that has moved is still found.
 */
public class SpiritBoardItem extends Item {

    public SpiritBoardItem(Properties props) {
        super(props);
    }

    /** Sneak-clicking a font tunes the board; any other click on a block acts like a plain use. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Tuning takes priority over opening the menu.
        InteractionResult tuned = RadioTuning.tryTune(context);
        if (tuned != null) return tuned;
        Player player = context.getPlayer();
        // With no player there is nobody to open the menu for, so the click passes.
        if (player == null) return InteractionResult.PASS;
        // Any other click on a block behaves exactly like using the board in the air.
        return use(context.getLevel(), player, context.getHand()).getResult();
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        GlobalPos link = stack.get(ModDataComponents.RADIO_LINK.get());
        // Only the server follows the id and may rewrite the link. The client uses the stored link
        // as it is.
        if (link != null && !level.isClientSide) link = follow(level, stack, link);
        if (link == null) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("tooltip.gardatec.untuned")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return InteractionResultHolder.fail(stack);
        }

        // On the client this checks only the dimension and the range.
        Component problem = reachProblem(player, link);
        if (problem != null) {
            if (!level.isClientSide) {
                player.displayClientMessage(problem.copy().withStyle(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.fail(stack);
        }

        BlockPos pos = link.pos();
        // Only the server checks whether the font can pay for the board.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ScryingFontBlockEntity font
                && !font.canPay(GardatecConfig.SERVER.boardCostPerSecond.get())) {
            player.displayClientMessage(Component.translatable("message.gardatec.board.hungry")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            return InteractionResultHolder.fail(stack);
        }

        if (level.isClientSide) {
            // The client only plays the tuning sound.
            if (GardatecConfig.CLIENT.radioSounds.get()) {
                player.playSound(ModSounds.FONT_TUNE.get(), 0.4f, 1.2f);
            }
        } else {
            // The server opens the font's menu remotely.
            player.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new ScryingFontMenu(id, inv,
                            ContainerLevelAccess.create(level, pos), pos, true),
                    Component.translatable("container.gardatec.scrying_font")), pos);
            GardatecAdvancements.award(player, GardatecAdvancements.SPIRIT_BOARD);
        }
        // Returns SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /** Looks the font up by its id and updates the stored link if it now stands elsewhere. */
    private static GlobalPos follow(Level level, ItemStack stack, GlobalPos link) {
        UUID id = stack.get(ModDataComponents.RADIO_ID.get());
        if (id == null) return link; // tuned to a font without an id
        BlockPos now = RadioRegistry.find(level, id);
        // Nothing is updated when the registry does not know the id or the font still stands at
        // the linked position in this dimension.
        if (now == null || (now.equals(link.pos()) && link.dimension().equals(level.dimension()))) {
            return link;
        }
        // The updated link takes the holder's current dimension.
        GlobalPos moved = GlobalPos.of(level.dimension(), now);
        stack.set(ModDataComponents.RADIO_LINK.get(), moved);
        return moved;
    }

    /** Why the board can't reach its font, or null if it can: dimension, range and, on the server, the font itself. */
    @Nullable
    public static Component reachProblem(Player player, GlobalPos link) {
        Level level = player.level();
        if (!link.dimension().equals(level.dimension())) {
            return Component.translatable("message.gardatec.board.other_dimension");
        }
        int range = GardatecConfig.SERVER.spiritBoardRange.get();
        // A range of zero or less means unlimited. Squaring as a double avoids int overflow; with
        // a range of 64, anything beyond 64 blocks fails.
        if (range > 0 && player.blockPosition().distSqr(link.pos()) > (double) range * range) {
            return Component.translatable("message.gardatec.board.too_far", range);
        }
        // only the server checks that the font is loaded and still there
        if (!level.isClientSide && (!level.isLoaded(link.pos())
                || !(level.getBlockEntity(link.pos()) instanceof ScryingFontBlockEntity))) {
            return Component.translatable("message.gardatec.board.silent");
        }
        return null;
    }

    /**
     * Whether the player carries a spirit board tuned to this font, in the main inventory or the
     * offhand, and the font is within its reach.
     */
    public static boolean carriesBoardFor(Player player, BlockPos radio) {
        // Built from the player's dimension, so a board linked to the same coordinates in another
        // dimension does not match.
        GlobalPos target = GlobalPos.of(player.level().dimension(), radio);
        // Checks the main inventory including the hotbar, but not armor slots. The first tuned
        // board decides, since reach depends only on the player and the font.
        for (ItemStack s : player.getInventory().items) {
            if (s.is(ModItems.SPIRIT_BOARD.get())
                    && target.equals(s.get(ModDataComponents.RADIO_LINK.get()))) {
                return reachProblem(player, target) == null;
            }
        }
        ItemStack off = player.getOffhandItem();
        return off.is(ModItems.SPIRIT_BOARD.get())
                && target.equals(off.get(ModDataComponents.RADIO_LINK.get()))
                && reachProblem(player, target) == null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        RadioTuning.appendTuning(stack, tooltip);
        tooltip.add(Component.translatable("tooltip.gardatec.spirit_board").withStyle(ChatFormatting.DARK_GRAY));
    }
}
