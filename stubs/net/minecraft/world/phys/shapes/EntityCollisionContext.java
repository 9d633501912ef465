// Stand-in for Minecraft 1.21.1's EntityCollisionContext: a collision context that remembers the entity (or none).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

import javax.annotation.Nullable;

public class EntityCollisionContext implements CollisionContext {
    static final CollisionContext EMPTY = new EntityCollisionContext(null);
    @Nullable private final Entity entity;

    public EntityCollisionContext(@Nullable Entity entity) { this.entity = entity; }

    @Nullable
    public Entity getEntity() { return entity; }
}
