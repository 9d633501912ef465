package com.gardatec.fluid;

import com.gardatec.Gardatec;
import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.config.GardatecConfig;
import com.gardatec.network.RadioRegistry;
import com.gardatec.network.TarNetwork;
import com.gardatec.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * What tar does: it poisons and hurts non-player mobs standing in it, and mobs that die in it
 * give spirit to a scrying font whose network holds that tar.
 */
public final class TarHazard {

    public static final ResourceKey<DamageType> TAR = ResourceKey.create(Registries.DAMAGE_TYPE, Gardatec.id("tar"));

    /** How far to look for a font that collects the spirit. */
    private static final double RADIO_SEARCH = 512.0;

    private TarHazard() {}

    /**
     * Players, armor stands and entities no longer alive are exempt from the per-second tar
     * damage.
     */
    private static boolean harmed(LivingEntity e) {
        if (e instanceof Player || e instanceof ArmorStand) return false;
        return e.isAlive();
    }

    /** Once a second, poisons and damages a living non-player mob that is in tar. */
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity mob) || mob.level().isClientSide) return;
        // Runs on every 20th tick of the mob's own counter, so each mob is hit once a second.
        if (mob.tickCount % 20 != 0 || !harmed(mob)) return;
        if (!GardatecConfig.SERVER.tarHarmsMobs.get()) return;
        if (!mob.isInFluidType(ModFluids.TAR_TYPE.get())) return;

        // Poison lasts 60 ticks at amplifier 0 and is refreshed every second, so it continues
        // while the mob stays in tar.
        mob.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
        float dmg = GardatecConfig.SERVER.tarDamage.get().floatValue();
        // A configured damage of zero or less skips the hit and leaves only the poison.
        if (dmg > 0) mob.hurt(mob.damageSources().source(TAR), dmg);
    }

    /**
     * When a non-player mob dies in tar or from tar damage, spirit scaled by its max health goes to
     * the first font in range whose network holds tar at the body.
     */
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity mob = event.getEntity();
        Level level = mob.level();
        double per = GardatecConfig.SERVER.tarSpiritPerHealth.get();
        // Players and a rate of zero or less give no spirit. Armor stands are not excluded here.
        if (level.isClientSide || mob instanceof Player || per <= 0) return;
        boolean inTar = mob.isInFluidType(ModFluids.TAR_TYPE.get())
                || event.getSource().is(TAR);
        if (!inTar) return;

        // Always at least 1. A mob with 20 max health at 0.5 per health gives 10; one with 2
        // health at 0.1 rounds to 0 and is raised to 1.
        int spirit = (int) Math.max(1, Math.round(mob.getMaxHealth() * per));
        BlockPos at = mob.blockPosition();
        BlockPos eye = BlockPos.containing(mob.getEyePosition());
        for (BlockPos radio : RadioRegistry.all(level)) {
            // Squared distances are compared, so the limit is 512 blocks.
            if (radio.distSqr(at) > RADIO_SEARCH * RADIO_SEARCH) continue;
            if (!level.isLoaded(radio)) continue;
            if (!(level.getBlockEntity(radio) instanceof ScryingFontBlockEntity font)) continue;
            TarNetwork net = font.network();
            // The feet block, the eye block and the block below are all tried, so a body resting
            // on tar or only partly in it still counts.
            if (!net.holdsTar(at) && !net.holdsTar(eye) && !net.holdsTar(at.below())) continue;
            font.addSpirit(spirit);
            // Only the first matching font in RadioRegistry order receives the spirit.
            return;
        }
    }
}
