package com.gardatec.block;

import com.mojang.serialization.MapCodec;
import com.gardatec.registry.ModBlockEntities;
import com.gardatec.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The shade: storage a scrying font claims for a work order, drawn by ShadeRenderer as a
 * floating head. A Weakened Soul raises its rank.
 */
public class ShadeBlock extends Block implements EntityBlock {
    public static final MapCodec<ShadeBlock> CODEC = simpleCodec(ShadeBlock::new);

    // A head-sized box.
    private static final VoxelShape SHAPE = Block.box(4, 0, 4, 12, 8, 12);

    public ShadeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Only the block entity renderer draws the shade.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShadeBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Server only: a claimed shade checks its font now and then.
        if (level.isClientSide || type != ModBlockEntities.SHADE.get()) return null;
        return (l, p, s, be) -> ShadeBlockEntity.serverTick(l, p, s, (ShadeBlockEntity) be);
    }

    /** A Weakened Soul steps the shade up one rank and is used up; anything else passes. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // A shade at the top rank leaves the soul alone. The client reads the rank from the
        // update tag.
        if (!stack.is(ModItems.WEAKENED_SOUL.get())
                || !(level.getBlockEntity(pos) instanceof ShadeBlockEntity shade)
                || shade.rank() >= ShadeBlockEntity.MAX_RANK) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide && shade.rankUp()) {
            if (!player.getAbilities().instabuild) stack.shrink(1);
            level.playSound(null, pos, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 1.0F, 0.6F + shade.rank() * 0.1F);
            // The same words as the item tooltip: rank and capacity.
            player.displayClientMessage(Component.translatable("tooltip.gardatec.shade.rank",
                    shade.rank(), shade.capacity()).withStyle(ChatFormatting.AQUA), true);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
