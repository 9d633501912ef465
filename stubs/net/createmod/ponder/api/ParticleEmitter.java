// Stand-in for Ponder's ParticleEmitter: spawns particles in a scene (nothing is drawn in the stand-in).
package net.createmod.ponder.api;

import net.minecraft.world.phys.Vec3;

public interface ParticleEmitter {
    /** What this emitter spawns, for a caller reading a recorded scene. */
    String describe();

    default void create(Vec3 location) {}
}
