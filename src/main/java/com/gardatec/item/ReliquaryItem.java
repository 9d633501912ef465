package com.gardatec.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

/** Block item of the reliquary; sneak-clicking a scrying font tunes it to that font. */
public class ReliquaryItem extends BlockItem {

    public ReliquaryItem(Block block, Properties props) {
        super(block, props);
    }

    /** Tune to the font you're crouching at — the spirit board's gesture, the same link field. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        // A non-null result means the click tuned the item, so placement is skipped.
        InteractionResult tuned = RadioTuning.tryTune(context);
        return tuned != null ? tuned : super.useOn(context);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tuning line goes first, followed by the description and anti-magnet lines.
        RadioTuning.appendTuning(stack, tooltip);
        tooltip.add(Component.translatable("tooltip.gardatec.reliquary").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.gardatec.reliquary.anti_magnet")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
