/*
 * A blaze variant with 10 max health, 3 attack damage and a fixed 5 experience reward. It also has
 * a static damage hook that looks at each incoming hit and halves it when the projectile came from
 * a blaze of this kind.
 */
package com.gardatec.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class WeakenedBlaze extends Blaze {
    public WeakenedBlaze(EntityType<? extends Blaze> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the normal blaze attributes and sets health and attack damage on top of
        // them.
        return Blaze.createAttributes()
                .add(Attributes.MAX_HEALTH, 10)
                .add(Attributes.ATTACK_DAMAGE, 3);
    }

    /** Halves the damage of small fireballs shot by a weakened blaze. */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Checks the direct entity, which is the fireball itself, and then the fireball's owner. A
        // small fireball whose owner is an ordinary blaze, or that has no owner, keeps its full
        // damage.
        if (event.getSource().getDirectEntity() instanceof SmallFireball ball
                && ball.getOwner() instanceof WeakenedBlaze) {
            // For example, a 5-point hit becomes 2.5.
            event.setAmount(event.getAmount() * 0.5f);
        }
    }
}
