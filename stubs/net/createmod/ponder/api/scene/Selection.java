// Stand-in for Ponder's Selection: a set of positions in a scene.
package net.createmod.ponder.api.scene;

import java.util.Set;

import net.minecraft.core.BlockPos;

public interface Selection {
    Selection add(Selection other);

    Selection substract(Selection other);

    boolean test(BlockPos pos);

    /** The selected positions (host-side reading). */
    Set<BlockPos> positions();
}
