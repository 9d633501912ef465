// Stand-in for Ponder's SelectionUtil: builds selections.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

public interface SelectionUtil {
    Selection fromTo(int x, int y, int z, int x2, int y2, int z2);

    Selection fromTo(BlockPos pos1, BlockPos pos2);

    Selection position(int x, int y, int z);

    Selection position(BlockPos pos);
}
