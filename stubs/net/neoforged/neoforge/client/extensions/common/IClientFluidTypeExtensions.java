// Stand-in for NeoForge 21.1's IClientFluidTypeExtensions: a fluid type's client side (textures, tint, fog), looked up per fluid type; vanilla water and lava get NeoForge's defaults.
package net.neoforged.neoforge.client.extensions.common;

import com.mojang.blaze3d.shaders.FogShape;

import javax.annotation.Nullable;

import org.joml.Vector3f;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};

    static IClientFluidTypeExtensions of(FluidState state) { return of(state.getType()); }

    static IClientFluidTypeExtensions of(Fluid fluid) {
        IClientFluidTypeExtensions ext = ClientExtensionsManager.FLUID_TYPES.get(fluid.getFluidType());
        if (ext != null) return ext;
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(fluid);
        if (id != null && id.getNamespace().equals("minecraft")) {
            if (id.getPath().endsWith("water")) return Vanilla.WATER;
            if (id.getPath().endsWith("lava")) return Vanilla.LAVA;
        }
        return DEFAULT;
    }

    /**
     * Only registered extensions are found here, so the vanilla water and lava types give DEFAULT
     * unless a mod registered one for them. NeoForge registers its own water and lava extensions,
     * which of(FluidType) then returns.
     */
    static IClientFluidTypeExtensions of(FluidType type) {
        return ClientExtensionsManager.FLUID_TYPES.getOrDefault(type, DEFAULT);
    }

    default int getTintColor() { return 0xFFFFFFFF; }

    @Nullable
    default ResourceLocation getStillTexture() { return null; }

    @Nullable
    default ResourceLocation getFlowingTexture() { return null; }

    @Nullable
    default ResourceLocation getOverlayTexture() { return null; }

    default int getTintColor(FluidStack stack) { return getTintColor(); }

    @Nullable
    default ResourceLocation getStillTexture(FluidStack stack) { return getStillTexture(); }

    @Nullable
    default ResourceLocation getFlowingTexture(FluidStack stack) { return getFlowingTexture(); }

    @Nullable
    default ResourceLocation getOverlayTexture(FluidStack stack) { return getOverlayTexture(); }

    default Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level, int renderDistance,
                                    float darkenWorldAmount, Vector3f fluidFogColor) {
        return fluidFogColor;
    }

    default void modifyFogRender(Camera camera, FogRenderer.FogMode mode, float renderDistance, float partialTick,
                                 float nearDistance, float farDistance, FogShape shape) {}

    /** NeoForge's own registrations for vanilla water and lava. */
    final class Vanilla implements IClientFluidTypeExtensions {
        /**
         * Water has no overlay texture here, unlike NeoForge's water extensions, which name a
         * water overlay texture.
         */
        static final Vanilla WATER = new Vanilla("water", 0xFF3F76E4);
        static final Vanilla LAVA = new Vanilla("lava", 0xFFFFFFFF);

        private final String name;
        private final int tint;

        private Vanilla(String name, int tint) {
            this.name = name;
            this.tint = tint;
        }

        public int getTintColor() { return tint; }

        public ResourceLocation getStillTexture() { return ResourceLocation.withDefaultNamespace("block/" + name + "_still"); }

        public ResourceLocation getFlowingTexture() { return ResourceLocation.withDefaultNamespace("block/" + name + "_flow"); }
    }
}
