// Stand-in for NeoForge 21.1's NeoForgeMod: the vanilla fluid types (empty, water, lava), registered at class init.
package net.neoforged.neoforge.common;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class NeoForgeMod {
    public static final DeferredHolder<FluidType, FluidType> EMPTY_TYPE = register("empty", new FluidType(FluidType.Properties.create()
            .descriptionId("block.minecraft.air").motionScale(1D).canPushEntity(false).canSwim(false).canDrown(false)
            .fallDistanceModifier(1F).pathType(null).adjacentPathType(null).density(0).temperature(0).viscosity(0)) {
        @Override public boolean isAir() { return true; }
    });

    public static final DeferredHolder<FluidType, FluidType> WATER_TYPE = register("water", new FluidType(FluidType.Properties.create()
            .descriptionId("block.minecraft.water").fallDistanceModifier(0F).canExtinguish(true).canConvertToSource(true)
            .supportsBoating(true).canHydrate(true)
            .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL).sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)));

    public static final DeferredHolder<FluidType, FluidType> LAVA_TYPE = register("lava", new FluidType(FluidType.Properties.create()
            .descriptionId("block.minecraft.lava").canSwim(false).canDrown(false).pathType(PathType.LAVA).adjacentPathType(null)
            .lightLevel(15).density(3000).viscosity(6000).temperature(1300).rarity(Rarity.COMMON)
            .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL_LAVA).sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY_LAVA)));

    private static DeferredHolder<FluidType, FluidType> register(String name, FluidType type) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        // This stub writes into the fluid type registry as soon as the class loads, unlike
        // NeoForge, which registers these types through a deferred register during the registry
        // event.
        Registry.register(NeoForgeRegistries.FLUID_TYPES, id, type);
        return DeferredHolder.create(NeoForgeRegistries.Keys.FLUID_TYPES, id);
    }

    private NeoForgeMod() {}
}
