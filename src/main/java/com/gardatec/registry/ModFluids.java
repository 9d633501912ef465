/*
 * Registers two fluids, tar and essence of the void, each made of a FluidType plus a source and a
 * flowing Fluid built from the same kind of BaseFlowingFluid.Properties. Those properties link the
 * type, both fluid holders, a bucket item and a liquid block, so each one refers to holders in
 * this class, ModItems and ModBlocks. This is possible because the properties are only built
 * inside the register suppliers, which run at registration. essence() gives callers a ready-made
 * FluidStack of essence.
 */
package com.gardatec.registry;

import com.gardatec.fluid.TarFluid;
import com.gardatec.fluid.TarFluidType;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModFluids {
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "gardatec");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "gardatec");

    /**
     * Tar is heavy and thick, with density 3000 and viscosity 8000 where water's defaults are 1000
     * each. A motion scale of 0.002 slows entities inside it, a fall distance modifier of zero
     * cancels fall damage, swimming is off, and mobs path around it as they would lava, with no
     * path type set for the blocks next to it.
     */
    public static final DeferredHolder<FluidType, TarFluidType> TAR_TYPE = FLUID_TYPES.register("tar", () ->
            new TarFluidType(FluidType.Properties.create()
                    .descriptionId("block.gardatec.tar")
                    .density(3000)
                    .viscosity(8000)
                    .temperature(300)
                    .motionScale(0.002)
                    .fallDistanceModifier(0.0f)
                    .canSwim(false)
                    .canDrown(true)
                    .canExtinguish(true)
                    .canConvertToSource(false)
                    .supportsBoating(false)
                    .canHydrate(false)
                    .pathType(PathType.LAVA)
                    .adjacentPathType(null)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL_LAVA)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY_LAVA)));

    /**
     * properties() is called once for each of these two fluids, so each gets its own Properties
     * object, linking TAR_TYPE with both tar holders.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> TAR =
            FLUIDS.register("tar", () -> new TarFluid.Source(properties()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_TAR =
            FLUIDS.register("flowing_tar", () -> new TarFluid.Flowing(properties()));

    /**
     * Essence of the Void: a light, glowing fluid that cannot form new
     * sources.
     */
    public static final DeferredHolder<FluidType, FluidType> ESSENCE_TYPE =
            FLUID_TYPES.register("essence_of_the_void", () ->
                    new FluidType(FluidType.Properties.create()
                            .descriptionId("block.gardatec.essence_of_the_void")
                            .density(-200)
                            .viscosity(600)
                            .temperature(3)
                            .lightLevel(10)
                            .rarity(Rarity.UNCOMMON)
                            .canSwim(true)
                            .canDrown(true)
                            .canExtinguish(false)
                            .canConvertToSource(false)
                            .supportsBoating(false)
                            .canHydrate(false)
                            .motionScale(0.01)
                            .fallDistanceModifier(0.0f)
                            .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                            .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)));

    /**
     * Unlike tar, essence uses the stock BaseFlowingFluid source and flowing classes; its type
     * gives it a negative density of -200, light level 10 and temperature 3.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> ESSENCE =
            FLUIDS.register("essence_of_the_void", () -> new BaseFlowingFluid.Source(essenceProperties()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_ESSENCE =
            FLUIDS.register("flowing_essence_of_the_void", () -> new BaseFlowingFluid.Flowing(essenceProperties()));

    /**
     * A tick rate of 10 makes essence spread three times as often as tar's 30. A level drop of 2
     * per block takes a source's level of 8 down to 6, 4 and 2, so flow reaches three blocks from
     * the source, where water's drop of 1 reaches seven.
     */
    private static BaseFlowingFluid.Properties essenceProperties() {
        return new BaseFlowingFluid.Properties(ESSENCE_TYPE, ESSENCE, FLOWING_ESSENCE)
                .bucket(ModItems.ESSENCE_BUCKET)
                .block(ModBlocks.ESSENCE_OF_THE_VOID)
                .tickRate(10)
                .slopeFindDistance(3)
                .levelDecreasePerBlock(2)
                .explosionResistance(100.0f);
    }

    /** A stack of essence of the given amount. */
    public static FluidStack essence(int amount) {
        // The amount is in millibuckets, 1000 to a bucket, and an amount of zero gives an empty
        // stack.
        return new FluidStack(ESSENCE.get(), amount);
    }

    /**
     * Private constructor, since the class only holds static registry fields and helpers.
     */
    private ModFluids() {
    }

    /**
     * Tar updates only every 30 game ticks and looks just 2 blocks ahead for a downhill edge, so
     * it creeps more slowly than essence and seeks slopes over a shorter range. Its explosion
     * resistance of 100 matches that of vanilla water.
     */
    private static BaseFlowingFluid.Properties properties() {
        return new BaseFlowingFluid.Properties(TAR_TYPE, TAR, FLOWING_TAR)
                .bucket(ModItems.TAR_BUCKET)
                .block(ModBlocks.TAR)
                // Thick and slow flowing, sludgy
                .tickRate(30)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2)
                .explosionResistance(100.0f);
    }
}
