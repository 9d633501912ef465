// Stand-in for Minecraft 1.21.1's ParticleTypes: the vanilla particle kinds the mod names, registered at class init.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Registers only six of Minecraft's particle kinds; the game's others are not registered by this
 * class.
 */
public final class ParticleTypes {
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType SMALL_FLAME = simple("small_flame");
    public static final SimpleParticleType SOUL_FIRE_FLAME = simple("soul_fire_flame");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType SOUL = simple("soul");
    public static final ParticleType<DustParticleOptions> DUST = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "dust",
            new ParticleType<DustParticleOptions>(false) {});

    private ParticleTypes() {}

    private static SimpleParticleType simple(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType(false));
    }
}
