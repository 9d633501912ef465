// Stand-in for Minecraft 1.21.1's FluidState: a fluid with its properties (amount, falling).
package net.minecraft.world.level.material;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.fluids.FluidType;

public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Fluid getType() { return owner; }

    public boolean isEmpty() { return owner.isEmpty(); }

    public boolean isSource() { return owner.isSource(this); }

    public boolean isSourceOfType(Fluid fluid) { return owner == fluid && isSource(); }

    public int getAmount() { return owner.getAmount(this); }

    public float getOwnHeight() { return owner.getOwnHeight(this); }

    public BlockState createLegacyBlock() { return owner.createLegacyBlock(this); }

    public boolean is(Fluid fluid) { return owner == fluid; }

    public boolean is(TagKey<Fluid> tag) { return owner.builtInRegistryHolder().is(tag); }

    public boolean is(Holder<Fluid> holder) { return holder.value() == owner; }

    public Holder<Fluid> holder() { return owner.builtInRegistryHolder(); }

    public FluidType getFluidType() { return owner.getFluidType(); }
}
