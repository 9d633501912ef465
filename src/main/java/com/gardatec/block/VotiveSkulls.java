package com.gardatec.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * The candle on a votive skull, shared by the standing and wall skulls: an empty hand puts it
 * out, flint and steel or a fire charge lights it.
 */
public final class VotiveSkulls {

    private VotiveSkulls() {}

    public static ItemInteractionResult use(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                            Player player, InteractionHand hand, Vec3 wick) {
        boolean lit = state.getValue(BlockStateProperties.LIT);
        if (stack.isEmpty() && lit) {
            if (!level.isClientSide) {
                level.setBlock(pos, state.setValue(BlockStateProperties.LIT, false), Block.UPDATE_ALL);
                level.playSound(null, pos, SoundEvents.CANDLE_EXTINGUISH, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            // The puff of smoke is shown on the client that clicked.
            level.addParticle(ParticleTypes.SMOKE, wick.x, wick.y, wick.z, 0, 0.1, 0);
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        boolean flint = stack.is(Items.FLINT_AND_STEEL);
        if (!lit && (flint || stack.is(Items.FIRE_CHARGE))) {
            if (!level.isClientSide) {
                level.setBlock(pos, state.setValue(BlockStateProperties.LIT, true), Block.UPDATE_ALL);
                level.playSound(null, pos, flint ? SoundEvents.FLINTANDSTEEL_USE : SoundEvents.FIRECHARGE_USE,
                        SoundSource.BLOCKS, 1.0F, 1.0F);
                // Flint and steel wears, a fire charge is used up; creative players keep both.
                if (flint) stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
                else if (!player.getAbilities().instabuild) stack.shrink(1);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** While lit: a small flame at the wick, now and then a wisp of smoke. */
    public static void flame(BlockState state, Level level, Vec3 wick, RandomSource random) {
        if (!state.getValue(BlockStateProperties.LIT)) return;
        level.addParticle(ParticleTypes.SMALL_FLAME, wick.x, wick.y, wick.z, 0, 0, 0);
        if (random.nextInt(5) == 0) {
            level.addParticle(ParticleTypes.SMOKE, wick.x, wick.y + 0.05, wick.z, 0, 0.01, 0);
        }
    }
}
