/*
 * Block item for the shade. It uses the shared tuning click before normal placement. Its tooltip
 * is built from the stack's rank: the tuning line, the rank with its capacity from
 * ShadeBlockEntity, two fixed lines, and an upgrade hint shown only while the rank is below the
 * top.
 */
package com.gardatec.item;

import com.gardatec.block.ShadeBlockEntity;
import com.gardatec.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

/**
 * Block item of the shade. Sneak-clicking a scrying font tunes it; the tooltip shows its rank,
 * read from the {@code shade_rank} component, and the capacity of that rank.
 */
public class ShadeItem extends BlockItem {

    public ShadeItem(Block block, Properties props) {
        super(block, props);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        InteractionResult tuned = RadioTuning.tryTune(context);
        // A null from tryTune means this was not a tuning click, so the block is placed as usual.
        return tuned != null ? tuned : super.useOn(context);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        RadioTuning.appendTuning(stack, tooltip);
        // A missing component counts as rank 1, and Math.max also lifts a stored 0 or negative
        // rank to 1, so capacityOf never sees a rank below 1.
        int rank = Math.max(1, stack.getOrDefault(ModDataComponents.SHADE_RANK.get(), 1));
        tooltip.add(Component.translatable("tooltip.gardatec.shade.rank",
                rank, ShadeBlockEntity.capacityOf(rank)).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.gardatec.shade.what").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.gardatec.shade.one").withStyle(ChatFormatting.DARK_GRAY));
        // The upgrade hint disappears once the rank reaches MAX_RANK.
        if (rank < ShadeBlockEntity.MAX_RANK) {
            tooltip.add(Component.translatable("tooltip.gardatec.shade.upgrade").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
