/*
 * Block item for the pitch cask, whose fluid lives in the CASK_FLUID data component. The component
 * is read through contents and written through the nested Handler. The 8000 mB capacity given to
 * Handler is also the full mark for the item bar and the tooltip, so these values have to change
 * together.
 */
package com.gardatec.item;

import com.gardatec.registry.ModDataComponents;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.templates.FluidHandlerItemStack;

/**
 * Block item of the pitch cask. It keeps its fluid in a data component and can only be filled or
 * drained as a single item, not as a stack.
 */
public class PitchCaskItem extends BlockItem {

    public PitchCaskItem(Block block, Properties props) {
        super(block, props);
    }

    /** What it holds. */
    public static FluidStack contents(ItemStack stack) {
        // Falls back to empty content when the component is absent, and returns a copy so callers
        // can change the result without altering the stack.
        return stack.getOrDefault(ModDataComponents.CASK_FLUID.get(), SimpleFluidContent.EMPTY).copy();
    }

    /** Millibuckets as buckets: whole numbers plain, otherwise with one decimal. */
    private static String buckets(int mb) {
        // For example, 3000 gives "3" and 1234 gives "1.2". Locale.ROOT keeps the decimal mark a
        // dot.
        return mb % 1000 == 0 ? Integer.toString(mb / 1000)
                : String.format(Locale.ROOT, "%.1f", mb / 1000.0);
    }

    /** The stack's fluid handler; works only when the stack holds a single cask. */
    public static class Handler extends FluidHandlerItemStack {
        public Handler(ItemStack container) {
            super(ModDataComponents.CASK_FLUID, container, 8000);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // A stacked cask accepts nothing, since the component belongs to the whole stack
            // rather than to one cask.
            return container.getCount() == 1 ? super.fill(resource, action) : 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Draining a stacked cask is refused the same way and returns an empty stack.
            return container.getCount() == 1 ? super.drain(resource, action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return container.getCount() == 1 ? super.drain(maxDrain, action) : FluidStack.EMPTY;
        }
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return !contents(stack).isEmpty();
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Scales the 0 to 8000 mB amount onto the 13-step bar; for example, 4000 mB gives
        // round(6.5) = 7.
        return Math.round(13.0F * contents(stack).getAmount() / 8000.0F);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x8A6A3A;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        FluidStack c = contents(stack);
        if (c.isEmpty()) {
            tooltip.add(Component.translatable("tooltip.gardatec.pitch_cask.empty")
                    .withStyle(ChatFormatting.GRAY));
        } else {
            // Shows the amount and capacity in buckets plus the fluid's name, so 2500 mB reads as
            // 2.5 of 8.
            tooltip.add(Component.translatable("tooltip.gardatec.pitch_cask.holds",
                    buckets(c.getAmount()), buckets(8000), c.getHoverName())
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
