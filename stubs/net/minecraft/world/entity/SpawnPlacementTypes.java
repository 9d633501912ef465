// Stand-in for Minecraft 1.21.1's SpawnPlacementTypes: on the ground, in water, in lava, anywhere.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

public interface SpawnPlacementTypes {
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
    SpawnPlacementType IN_WATER = (level, pos, type) -> !level.getBlockState(pos).getFluidState().isEmpty();
    /**
     * Accepts any fluid, water included; the game requires lava.
     */
    SpawnPlacementType IN_LAVA = (level, pos, type) -> !level.getBlockState(pos).getFluidState().isEmpty();
    SpawnPlacementType ON_GROUND = (level, pos, type) -> {
        BlockPos below = pos.below();
        return !level.getBlockState(below).isAir() && level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
    };
}
