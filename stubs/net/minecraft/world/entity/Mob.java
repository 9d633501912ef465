// Stand-in for Minecraft 1.21.1's Mob: a living entity with an experience reward (no AI in the stand-in).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected int xpReward;
    private boolean persistenceRequired;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    public int getExperienceReward() { return xpReward; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    /**
     * The flag is only stored; in the game it stops the mob's AI from ticking.
     */
    public void setNoAi(boolean b) { noAi = b; }
    public boolean isNoAi() { return noAi; }
}
