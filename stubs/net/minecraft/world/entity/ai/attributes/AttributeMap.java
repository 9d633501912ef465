// Stand-in for Minecraft 1.21.1's AttributeMap: an entity's live attribute instances, made from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> a) {
        // The instance made here gets no change callback, unlike Minecraft, whose AttributeMap
        // passes its own listener into createInstance to track dirty and to-sync attributes.
        return attributes.computeIfAbsent(a, supplier::createInstance);
    }

    public boolean hasAttribute(Holder<Attribute> a) { return attributes.get(a) != null || supplier.hasAttribute(a); }

    public double getValue(Holder<Attribute> a) {
        AttributeInstance i = attributes.get(a);
        return i != null ? i.getValue() : supplier.getValue(a);
    }

    public double getBaseValue(Holder<Attribute> a) {
        AttributeInstance i = attributes.get(a);
        return i != null ? i.getBaseValue() : supplier.getBaseValue(a);
    }
}
