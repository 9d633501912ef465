// Stand-in for Minecraft 1.21.1's Blaze: a fire-immune monster whose attack is shooting small fireballs.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Blaze extends Monster {
    public Blaze(EntityType<? extends Blaze> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.ATTACK_DAMAGE, 6.0).add(Attributes.MOVEMENT_SPEED, 0.23F).add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override public boolean isOnFire() { return true; }

    /** The ranged attack: a small fireball from the blaze towards the target, added to the level. */
    public SmallFireball shootFireballAt(LivingEntity target) {
        Vec3 dir = new Vec3(target.getX() - getX(), target.getY(0.5) - getY(0.5), target.getZ() - getZ()).normalize();
        SmallFireball ball = new SmallFireball(level(), this, dir);
        ball.setPos(getX(), getY(0.5) + 0.5, getZ());
        level().addFreshEntity(ball);
        return ball;
    }
}
