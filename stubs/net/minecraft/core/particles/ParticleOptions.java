// Stand-in for Minecraft 1.21.1's ParticleOptions: a particle kind plus its parameters (particles are not drawn here).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
