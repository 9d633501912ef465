// Stand-in for Minecraft 1.21.1's AttributeInstance: an entity's base value for one attribute (modifiers add on top).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;
    private final Map<ResourceLocation, Double> additions = new LinkedHashMap<>();

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Holder<Attribute> getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double v) { baseValue = v; }

    /** Host-side flat modifier (the stand-in's only modifier kind). */
    public void addFlat(ResourceLocation id, double amount) { additions.put(id, amount); }
    public void removeModifier(ResourceLocation id) { additions.remove(id); }

    /**
     * Only adds flat amounts to the base before clamping; the game also applies multiplied
     * modifiers and caches the result.
     */
    public double getValue() {
        double v = baseValue;
        for (double d : additions.values()) v += d;
        return attribute.value().sanitizeValue(v);
    }

    public AttributeInstance copy() {
        AttributeInstance c = new AttributeInstance(attribute, baseValue);
        c.additions.putAll(additions);
        return c;
    }
}
