package com.gardatec.item;

import com.gardatec.block.TarAntennaBlock;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class TarAntennaItem extends BlockItem {

    public TarAntennaItem(Block block, Properties props) {
        super(block, props);
    }

    /** Tuning takes precedence over placing; placement happens only when no tuning applies. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        // tryTune returns null when the click isn't a tuning action; only then does normal
        // placement run.
        InteractionResult tuned = RadioTuning.tryTune(context);
        return tuned != null ? tuned : super.useOn(context);
    }

    /**
     * Clicking an existing antenna extends its mast by one segment past the tip,
     * in the antenna's facing direction. Returns null when the mast is at its
     * largest stage or the spot past the tip can't be replaced.
     */
    @Nullable
    @Override
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        Level level = context.getLevel();

        // The block that was actually clicked, whether it's being replaced or placed against.
        BlockPos clicked = context.replacingClickedOnBlock()
                ? context.getClickedPos()
                : context.getClickedPos().relative(context.getClickedFace().getOpposite());
        BlockState clickedState = level.getBlockState(clicked);
        // Clicking anything else places the block normally at the clicked face.
        if (!(clickedState.getBlock() instanceof TarAntennaBlock)) return context;
        Direction facing = clickedState.getValue(TarAntennaBlock.FACING);
        TarAntennaBlock.Stage stage = clickedState.getValue(TarAntennaBlock.STAGE);
        // Returning null makes the placement fail outright, rather than falling back to the
        // clicked face.
        if (stage.size >= 3) return null;
        // Growth starts from the tip, so clicking any segment of the mast extends its far end.
        BlockPos tip = TarAntennaBlock.tipOf(level, clicked, clickedState);
        BlockPos target = tip.relative(facing);

        // A blocked spot past the tip also cancels the placement instead of placing elsewhere.
        if (!level.getBlockState(target).canBeReplaced(context)) return null;

        // Place at the spot past the tip, with the antenna's facing.
        return BlockPlaceContext.at(context, target, facing);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Tuning lines go first, above the fixed hints.
        RadioTuning.appendTuning(stack, tooltip);
        tooltip.add(Component.translatable("tooltip.gardatec.antenna.reach").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.gardatec.antenna.mode").withStyle(ChatFormatting.DARK_GRAY));
    }
}
