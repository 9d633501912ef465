// Stand-in for Minecraft 1.21.1's CollisionContext: who asks for a block's shape (no entity, or an entity).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() { return EntityCollisionContext.EMPTY; }

    static CollisionContext of(Entity entity) { return new EntityCollisionContext(entity); }

    default boolean isDescending() { return false; }
}
