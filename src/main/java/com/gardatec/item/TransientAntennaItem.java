/*
 * Item form of a block that hands each click to RadioTuning before placing anything. The block is
 * placed only when tuning doesn't handle the click. Its tooltip shows the stack's tuning and then
 * three fixed hint lines.
 */
package com.gardatec.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class TransientAntennaItem extends BlockItem {

    public TransientAntennaItem(Block block, Properties props) {
        super(block, props);
    }

    /** Tuning wins over planting, the way it does on the placeable antenna. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        // tryTune returns null when it doesn't handle the click. Any non-null result is returned
        // as it is, and placement is skipped.
        InteractionResult tuned = RadioTuning.tryTune(context);
        return tuned != null ? tuned : super.useOn(context);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Tuning lines come first, ahead of the fixed hints.
        RadioTuning.appendTuning(stack, tooltip);
        tooltip.add(Component.translatable("tooltip.gardatec.transient.what").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.gardatec.transient.modes").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.gardatec.transient.filter").withStyle(ChatFormatting.DARK_GRAY));
    }
}
