// Stand-in for Minecraft 1.21.1's LivingEntity: health, attributes, effects, hands, hurt (LivingIncomingDamageEvent first) and death (LivingDeathEvent).
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private float health;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    @Nullable private DamageSource lastDamageSource;
    protected ItemStack mainHand = ItemStack.EMPTY;
    protected ItemStack offHand = ItemStack.EMPTY;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        this.attributes = new AttributeMap(supplier != null ? supplier : createLivingAttributes().build());
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT).add(Attributes.SCALE).add(Attributes.GRAVITY);
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    // ---- attributes and health ----
    public AttributeMap getAttributes() { return attributes; }
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> a) { return attributes.getInstance(a); }
    public double getAttributeValue(Holder<Attribute> a) { return attributes.getValue(a); }
    public double getAttributeBaseValue(Holder<Attribute> a) { return attributes.getBaseValue(a); }

    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    @Nullable public DamageSource getLastDamageSource() { return lastDamageSource; }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    /**
     * Ignores the source and posts no effect event, whereas the game first checks that the effect
     * can apply and NeoForge lets listeners veto it.
     */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) {
            activeEffects.put(effect.getEffect(), new MobEffectInstance(effect));
            return true;
        }
        return old.update(effect);
    }
    public boolean hasEffect(Holder<MobEffect> e) { return activeEffects.containsKey(e); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> e) { return activeEffects.get(e); }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
    /**
     * Drops the effect silently; in the game, removal posts NeoForge's cancellable effect removal
     * event and runs the effect's removal hooks.
     */
    public boolean removeEffect(Holder<MobEffect> e) { return activeEffects.remove(e) != null; }
    public boolean removeAllEffects() { boolean any = !activeEffects.isEmpty(); activeEffects.clear(); return any; }

    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        java.util.List<MobEffectInstance> snapshot = new java.util.ArrayList<>();
        while (it.hasNext()) snapshot.add(it.next());
        for (MobEffectInstance e : snapshot) {
            if (!e.tick(this)) activeEffects.remove(e.getEffect());
        }
    }

    // ---- hands ----
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem(); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) setItemSlot(EquipmentSlot.MAINHAND, stack); else setItemSlot(EquipmentSlot.OFFHAND, stack);
    }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public boolean isHolding(net.minecraft.world.item.Item item) { return getMainHandItem().is(item) || getOffhandItem().is(item); }

    /**
     * Armour slots always read as empty and setItemSlot ignores them, whereas the game stores an
     * item for every slot.
     */
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) { case MAINHAND -> mainHand; case OFFHAND -> offHand; default -> ItemStack.EMPTY; };
    }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) mainHand = stack; else if (slot == EquipmentSlot.OFFHAND) offHand = stack;
    }

    // ---- damage ----
    /**
     * Applies damage on the server: LivingIncomingDamageEvent may cancel or change the amount, then health drops;
     * at zero health LivingDeathEvent is posted (cancelling it keeps the entity alive) and die() runs.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage reaches health almost directly: unlike the game, there are no invulnerability
        // ticks, armour or enchantment reduction, shield blocking, knockback or LivingDamageEvent.
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        if (fireImmune() && isFire(source)) return false;
        LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(this, source, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        float dealt = event.getAmount();
        if (dealt <= 0) return false;
        lastDamageSource = source;
        hurtTime = 10;
        setHealth(getHealth() - dealt);
        if (isDeadOrDying()) {
            // A cancelled death here raises zero health to 1, or to the max if that is lower; the
            // game posts this event inside die() and, when it is cancelled, returns without
            // touching health.
            if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
                if (getHealth() <= 0) setHealth(Math.min(1.0F, getMaxHealth()));
            } else {
                die(source);
            }
        }
        return true;
    }

    /** The vanilla #minecraft:is_fire damage types (vanilla's tag data is not loaded here). */
    private static boolean isFire(DamageSource s) {
        return s.is(net.minecraft.world.damagesource.DamageTypes.IN_FIRE) || s.is(net.minecraft.world.damagesource.DamageTypes.ON_FIRE)
                || s.is(net.minecraft.world.damagesource.DamageTypes.LAVA) || s.is(net.minecraft.world.damagesource.DamageTypes.FIREBALL)
                || s.is(net.minecraft.world.damagesource.DamageTypes.UNATTRIBUTED_FIREBALL);
    }

    /**
     * Only sets the flag: unlike the game, no loot or experience drops and no death pose is set.
     */
    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
    }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    // ---- ticking ----
    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (!level().isClientSide) tickEffects();
        if (isDeadOrDying()) tickDeath();
        aiStep();
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    public void aiStep() {}

    public boolean isBaby() { return false; }
    public float getScale() { return (float) getAttributeValue(Attributes.SCALE); }
}
