// Stand-in for NeoForge 21.1's FluidType: a fluid's shared properties (name, density, sounds ...), registered in NeoForgeRegistries.FLUID_TYPES.
package net.neoforged.neoforge.fluids;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.common.SoundAction;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class FluidType {
    public static final int BUCKET_VOLUME = 1000;

    private String descriptionId;
    private final double motionScale;
    private final boolean canPushEntity, canSwim, canDrown, canExtinguish, canConvertToSource, supportsBoating, canHydrate;
    private final float fallDistanceModifier;
    @Nullable private final PathType pathType, adjacentPathType;
    private final Map<SoundAction, SoundEvent> sounds;
    private final int lightLevel, density, temperature, viscosity;
    private final Rarity rarity;

    public FluidType(Properties p) {
        this.descriptionId = p.descriptionId;
        this.motionScale = p.motionScale;
        this.canPushEntity = p.canPushEntity;
        this.canSwim = p.canSwim;
        this.canDrown = p.canDrown;
        this.fallDistanceModifier = p.fallDistanceModifier;
        this.canExtinguish = p.canExtinguish;
        this.canConvertToSource = p.canConvertToSource;
        this.supportsBoating = p.supportsBoating;
        this.pathType = p.pathType;
        this.adjacentPathType = p.adjacentPathType;
        this.sounds = Map.copyOf(p.sounds);
        this.canHydrate = p.canHydrate;
        this.lightLevel = p.lightLevel;
        this.density = p.density;
        this.temperature = p.temperature;
        this.viscosity = p.viscosity;
        this.rarity = p.rarity;
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public Component getDescription(FluidStack stack) { return Component.translatable(getDescriptionId(stack)); }

    /** The translation key: the one given, else "fluid_type.<ns>.<path>" from the registered id. */
    public String getDescriptionId() {
        // A derived key is rebuilt on every call and never stored, so the result follows the
        // registry at the time of the call; NeoForge's FluidType stores the derived key in
        // descriptionId on first use.
        if (descriptionId == null) {
            ResourceLocation id = NeoForgeRegistries.FLUID_TYPES.getKey(this);
            return id == null ? "fluid_type.unregistered" : "fluid_type." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId(FluidStack stack) { return getDescriptionId(); }

    public double motionScale() { return motionScale; }

    public boolean canPushEntity() { return canPushEntity; }

    public boolean canSwim() { return canSwim; }

    public boolean canDrown() { return canDrown; }

    public float getFallDistanceModifier() { return fallDistanceModifier; }

    public boolean canExtinguish() { return canExtinguish; }

    public boolean canConvertToSource() { return canConvertToSource; }

    public boolean supportsBoating() { return supportsBoating; }

    public boolean canHydrate() { return canHydrate; }

    @Nullable
    public PathType getBlockPathType() { return pathType; }

    @Nullable
    public PathType getAdjacentBlockPathType() { return adjacentPathType; }

    @Nullable
    public SoundEvent getSound(SoundAction action) { return sounds.get(action); }

    public int getLightLevel() { return lightLevel; }

    public int getLightLevel(FluidStack stack) { return lightLevel; }

    public int getDensity() { return density; }

    public int getDensity(FluidStack stack) { return density; }

    public int getTemperature() { return temperature; }

    public int getTemperature(FluidStack stack) { return temperature; }

    public int getViscosity() { return viscosity; }

    public int getViscosity(FluidStack stack) { return viscosity; }

    public Rarity getRarity() { return rarity; }

    public Rarity getRarity(FluidStack stack) { return rarity; }

    /**
     * Always false in this stub, unlike NeoForge, where this is true for its registered empty
     * fluid type.
     */
    public boolean isAir() { return false; }

    @Override
    public String toString() {
        var key = NeoForgeRegistries.FLUID_TYPES.getKey(this);
        return key != null ? key.toString() : "Unregistered FluidType";
    }

    /** Builder of fluid type properties; defaults are water-like. */
    public static final class Properties {
        private String descriptionId;
        private double motionScale = 0.014D;
        private boolean canPushEntity = true, canSwim = true, canDrown, canExtinguish, canConvertToSource, supportsBoating, canHydrate;
        private float fallDistanceModifier = 0.5F;
        @Nullable private PathType pathType = PathType.WATER, adjacentPathType = PathType.WATER_BORDER;
        private final Map<SoundAction, SoundEvent> sounds = new HashMap<>();
        private int lightLevel = 0, density = 1000, temperature = 300, viscosity = 1000;
        private Rarity rarity = Rarity.COMMON;

        private Properties() {}

        public static Properties create() { return new Properties(); }

        public Properties descriptionId(String descriptionId) { this.descriptionId = descriptionId; return this; }

        public Properties motionScale(double motionScale) { this.motionScale = motionScale; return this; }

        public Properties canPushEntity(boolean v) { this.canPushEntity = v; return this; }

        public Properties canSwim(boolean v) { this.canSwim = v; return this; }

        public Properties canDrown(boolean v) { this.canDrown = v; return this; }

        public Properties fallDistanceModifier(float v) { this.fallDistanceModifier = v; return this; }

        public Properties canExtinguish(boolean v) { this.canExtinguish = v; return this; }

        public Properties canConvertToSource(boolean v) { this.canConvertToSource = v; return this; }

        public Properties supportsBoating(boolean v) { this.supportsBoating = v; return this; }

        public Properties pathType(@Nullable PathType v) { this.pathType = v; return this; }

        public Properties adjacentPathType(@Nullable PathType v) { this.adjacentPathType = v; return this; }

        public Properties sound(SoundAction action, @Nullable SoundEvent sound) {
            if (sound == null) sounds.remove(action); else sounds.put(action, sound);
            return this;
        }

        public Properties canHydrate(boolean v) { this.canHydrate = v; return this; }

        public Properties lightLevel(int v) { this.lightLevel = v; return this; }

        public Properties density(int v) { this.density = v; return this; }

        public Properties temperature(int v) { this.temperature = v; return this; }

        public Properties viscosity(int v) { this.viscosity = v; return this; }

        public Properties rarity(Rarity v) { this.rarity = v; return this; }
    }
}
