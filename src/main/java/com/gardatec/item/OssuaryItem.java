/*
 * Block item for the ossuary. Its use on a block first offers the click to RadioTuning and only
 * places the block when that declines. Its tooltip starts with the shared tuning line.
 */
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

/** Block item of the ossuary; sneak-clicking a scrying font tunes it to that font. */
public class OssuaryItem extends BlockItem {

    public OssuaryItem(Block block, Properties props) {
        super(block, props);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        InteractionResult tuned = RadioTuning.tryTune(context);
        // tryTune returns null for any click that is not a sneak-click on a font. Only in that
        // case is the ossuary placed, so a tuning click never places one.
        return tuned != null ? tuned : super.useOn(context);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tuned or untuned line comes first, followed by two fixed description lines.
        RadioTuning.appendTuning(stack, tooltip);
        tooltip.add(Component.translatable("tooltip.gardatec.ossuary.what").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.gardatec.ossuary.how").withStyle(ChatFormatting.DARK_GRAY));
    }
}
