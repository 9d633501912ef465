package com.gardatec.block;

import com.gardatec.registry.ModBlockEntities;
import com.gardatec.registry.ModDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * A pitch cask's tank. The fluid travels with the item as the cask_fluid component, so a broken
 * cask keeps what it held.
 */
public class PitchCaskBlockEntity extends BlockEntity {

    /** 8000 mB, the same as PitchCaskItem.Handler. */
    private final FluidTank tank = new FluidTank(8000) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };

    public PitchCaskBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PITCH_CASK.get(), pos, state);
    }

    /** The same tank on every side. */
    public IFluidHandler tank() {
        return tank;
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        SimpleFluidContent fromItem = input.get(ModDataComponents.CASK_FLUID.get());
        if (fromItem != null) tank.setFluid(fromItem.copy());
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // An empty cask leaves the component off, so it stacks with new casks.
        if (!tank.isEmpty()) components.set(ModDataComponents.CASK_FLUID.get(), SimpleFluidContent.copyOf(tank.getFluid()));
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // The fluid travels as the item component instead.
        tag.remove("fluid");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!tank.isEmpty()) tag.put("fluid", tank.getFluid().save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without fluid empties the tank.
        tank.setFluid(tag.contains("fluid", Tag.TAG_COMPOUND)
                ? FluidStack.parseOptional(registries, tag.getCompound("fluid")) : FluidStack.EMPTY);
    }
}
