// Stand-in for Minecraft 1.21.1's Fireball (with AbstractHurtingProjectile's straight flight folded in).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Fireball extends Projectile {
    protected Fireball(EntityType<? extends Fireball> type, Level level) { super(type, level); }

    protected Fireball(EntityType<? extends Fireball> type, LivingEntity owner, Vec3 movement, Level level) {
        this(type, level);
        setOwner(owner);
        moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        setDeltaMovement(movement.normalize().scale(0.1));
    }

    /** Flies straight; the first living entity (not the owner) in the path is hit. */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) return;
        // Flight here keeps a constant step and ignores blocks; Minecraft adds the projectile's
        // acceleration each tick, applies drag, and also collides with blocks.
        Vec3 move = getDeltaMovement();
        AABB sweep = getBoundingBox().expandTowards(move).inflate(0.3);
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, sweep)) {
            if (e == getOwner() || !e.isAlive()) continue;
            onHit(new EntityHitResult(e));
            return;
        }
        setPos(position().add(move));
        if (tickCount > 200) discard();
    }

    protected static boolean isOwnedBy(Entity e, Entity owner) { return e == owner; }
}
