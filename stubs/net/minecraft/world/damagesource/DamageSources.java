// Stand-in for Minecraft 1.21.1's DamageSources: builds damage sources from the data-driven DAMAGE_TYPE registry (vanilla types are added on first use).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Fireball;

/**
 * Creates a new source on every call, while the library returns prebuilt, shared sources for
 * common types such as generic and magic.
 */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.registryOrThrow(Registries.DAMAGE_TYPE);
    }

    /** The registered type; vanilla ("minecraft:") types, which come from the game's own data here missing, are created on demand. */
    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        var h = damageTypes.getHolder(key);
        if (h.isPresent()) return h.get();
        if (!key.location().getNamespace().equals("minecraft"))
            throw new IllegalStateException("Missing damage type " + key.location() + " (no data file loaded)");
        synchronized (damageTypes) {
            var again = damageTypes.getHolder(key);
            if (again.isPresent()) return again.get();
            // Missing vanilla types get exhaustion 0.1 and the default scaling here, not the
            // per-type values in the game's data.
            return Registry.registerForHolder(damageTypes, key, new DamageType(msgIdOf(key), 0.1F));
        }
    }

    /**
     * Camel-cases the path, so in_fire gives inFire. The game's data can differ: it gives
     * player_attack the id player.
     */
    private static String msgIdOf(ResourceKey<DamageType> key) {
        String p = key.location().getPath();
        StringBuilder b = new StringBuilder();
        boolean up = false;
        for (char c : p.toCharArray()) {
            if (c == '_') { up = true; continue; }
            b.append(up ? Character.toUpperCase(c) : c);
            up = false;
        }
        return b.toString();
    }

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(holder(key)); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) { return new DamageSource(holder(key), entity); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(holder(key), direct, causing);
    }

    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource inFire() { return source(DamageTypes.IN_FIRE); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource lava() { return source(DamageTypes.LAVA); }
    public DamageSource drown() { return source(DamageTypes.DROWN); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource fireball(Fireball ball, @Nullable Entity owner) {
        return owner == null ? source(DamageTypes.UNATTRIBUTED_FIREBALL, ball) : source(DamageTypes.FIREBALL, ball, owner);
    }
}
