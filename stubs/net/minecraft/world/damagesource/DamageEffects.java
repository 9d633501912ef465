// Stand-in for Minecraft 1.21.1's DamageEffects: the hurt sound kind of a damage type.
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum DamageEffects implements StringRepresentable {
    HURT("hurt"), THORNS("thorns"), DROWNING("drowning"), BURNING("burning"), POKING("poking"), FREEZING("freezing");

    public static final Codec<DamageEffects> CODEC = StringRepresentable.fromEnum(DamageEffects::values);
    private final String id;

    DamageEffects(String id) { this.id = id; }
    @Override public String getSerializedName() { return id; }
}
