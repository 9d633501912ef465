// Stand-in for Minecraft 1.21.1's SmokerBlockEntity: the SMOKING furnace block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike the game's smoker, which halves the base class's fuel burn time, this class does not
 * change how long fuel burns.
 */
public class SmokerBlockEntity extends AbstractFurnaceBlockEntity {
    public SmokerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SMOKER, pos, state, RecipeType.SMOKING);
    }

    @Override protected Component getDefaultName() { return Component.translatable("container.smoker"); }
}
