// Stand-in for Minecraft 1.21.1's SmallFireball: the blaze's projectile, 5 fireball damage to the entity it hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends Fireball {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) { super(type, level); }

    public SmallFireball(Level level, LivingEntity owner, Vec3 movement) { super(EntityType.SMALL_FIREBALL, owner, movement, level); }

    public SmallFireball(Level level, double x, double y, double z, Vec3 movement) {
        this(EntityType.SMALL_FIREBALL, level);
        moveTo(x, y, z, 0, 0);
        setDeltaMovement(movement.normalize().scale(0.1));
    }

    @Override
    public void onHitEntity(EntityHitResult hit) {
        if (level().isClientSide) return;
        Entity target = hit.getEntity();
        Entity owner = getOwner();
        // Only the damage is dealt; Minecraft also sets the target on fire for five seconds, and a
        // block hit may place fire.
        target.hurt(damageSources().fireball(this, owner), 5.0F);
        discard();
    }
}
