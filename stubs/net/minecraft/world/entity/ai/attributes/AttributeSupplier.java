// Stand-in for Minecraft 1.21.1's AttributeSupplier: the default attribute values of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, AttributeInstance> instances;

    AttributeSupplier(Map<Holder<Attribute>, AttributeInstance> instances) { this.instances = Collections.unmodifiableMap(instances); }

    public static Builder builder() { return new Builder(); }

    private AttributeInstance getAttributeInstance(Holder<Attribute> a) {
        AttributeInstance i = instances.get(a);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + a.unwrapKey().map(Object::toString).orElse("?"));
        return i;
    }

    public double getValue(Holder<Attribute> a) { return getAttributeInstance(a).getValue(); }
    public double getBaseValue(Holder<Attribute> a) { return getAttributeInstance(a).getBaseValue(); }
    public boolean hasAttribute(Holder<Attribute> a) { return instances.containsKey(a); }
    /**
     * Takes only the attribute and hands back a plain copy, whereas Minecraft's createInstance
     * also takes a listener that the new instance calls when it changes.
     */
    @Nullable public AttributeInstance createInstance(Holder<Attribute> a) {
        AttributeInstance i = instances.get(a);
        return i == null ? null : i.copy();
    }
    public Map<Holder<Attribute>, AttributeInstance> instances() { return instances; }

    public static class Builder {
        private final Map<Holder<Attribute>, AttributeInstance> builder = new LinkedHashMap<>();

        public Builder() {}
        public Builder(AttributeSupplier from) { from.instances.forEach((k, v) -> builder.put(k, v.copy())); }

        public Builder add(Holder<Attribute> a) { return add(a, a.value().getDefaultValue()); }
        public Builder add(Holder<Attribute> a, double value) { builder.put(a, new AttributeInstance(a, value)); return this; }
        public boolean hasAttribute(Holder<Attribute> a) { return builder.containsKey(a); }
        /**
         * Building does not freeze this builder, so later add calls still succeed, unlike
         * Minecraft, which throws UnsupportedOperationException once its instances are frozen.
         */
        public AttributeSupplier build() { return new AttributeSupplier(new LinkedHashMap<>(builder)); }
    }
}
