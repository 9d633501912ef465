// Stand-in for Minecraft 1.21.1's Fluid (with NeoForge's getFluidType): fluid states, bucket, the block it places.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class Fluid {
    private final Holder.Reference<Fluid> builtInRegistryHolder = BuiltInRegistries.FLUID.createIntrusiveHolder(this);
    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultFluidState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(builder);
        stateDefinition = builder.create(Fluid::defaultFluidState, FluidState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {}

    public StateDefinition<Fluid, FluidState> getStateDefinition() { return stateDefinition; }

    protected final void registerDefaultState(FluidState state) { defaultFluidState = state; }

    public final FluidState defaultFluidState() { return defaultFluidState; }

    public Holder.Reference<Fluid> builtInRegistryHolder() { return builtInRegistryHolder; }

    public boolean is(TagKey<Fluid> tag) { return builtInRegistryHolder.is(tag); }

    public boolean isSame(Fluid other) { return other == this; }

    public abstract Item getBucket();

    /** NeoForge: the fluid's type (density, temperature, names ...). */
    public abstract FluidType getFluidType();

    /**
     * Fixed false, and no fluid here overrides it. Vanilla declares it abstract: the empty fluid
     * always answers true, and water and lava decide by direction, height and fluid tags.
     */
    protected boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) { return false; }

    public int getTickDelay(LevelReader level) { return 5; }

    protected boolean isEmpty() { return false; }

    protected float getExplosionResistance() { return 100.0F; }

    protected abstract BlockState createLegacyBlock(FluidState state);

    public abstract boolean isSource(FluidState state);

    public abstract int getAmount(FluidState state);

    public float getOwnHeight(FluidState state) { return state.getAmount() / 9.0F; }

    @Override
    public String toString() {
        var id = BuiltInRegistries.FLUID.getKey(this);
        return "Fluid{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
