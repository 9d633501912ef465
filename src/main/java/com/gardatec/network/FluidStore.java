package com.gardatec.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * One fluid store as the pool sees it: the whole handler of a block, with its access tier and
 * priority.
 */
public record FluidStore(BlockPos pos, IFluidHandler handler, PoolAccess access, int priority,
                         List<BlockEntity> owners) {

    /** Whether every backing block entity is still in the world. */
    public boolean alive() {
        for (BlockEntity be : owners) if (be.isRemoved()) return false;
        return true;
    }

    /** Insertion order: higher priority first; within a priority, stores that can also be
     *  extracted from rank above the rest. */
    int insertTier() {
        // Priority always dominates: priority 3 gives 7 or 6, priority 2 gives 5 or 4, priority -1
        // gives -1 or -2.
        return priority * 2 + (access.canExtract() ? 1 : 0);
    }
}
