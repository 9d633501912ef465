// Stand-in for Minecraft 1.21.1's BlastFurnaceBlockEntity: the BLASTING furnace block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

public class BlastFurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    /**
     * Fuel burns full length here; Minecraft's blast furnace halves burn time.
     */
    public BlastFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BLAST_FURNACE, pos, state, RecipeType.BLASTING);
    }

    @Override protected Component getDefaultName() { return Component.translatable("container.blast_furnace"); }
}
