// Stand-in for NeoForge 21.1's ItemCapability: a named capability of item stacks, answered from the providers registered per item.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemCapability<T, C> {
    private static final Map<ResourceLocation, ItemCapability<?, ?>> ALL = new LinkedHashMap<>();

    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> providers = new IdentityHashMap<>();

    private ItemCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T, C> ItemCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        ItemCapability<?, ?> cap = ALL.computeIfAbsent(name, n -> new ItemCapability<>(n, typeClass, contextClass));
        if (cap.typeClass != typeClass || cap.contextClass != contextClass)
            throw new IllegalArgumentException("Capability " + name + " already exists with other classes");
        return (ItemCapability<T, C>) cap;
    }

    public static <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Void.class);
    }

    public static synchronized List<ItemCapability<?, ?>> getAll() { return List.copyOf(ALL.values()); }

    public ResourceLocation name() { return name; }

    public Class<T> typeClass() { return typeClass; }

    public Class<C> contextClass() { return contextClass; }

    /** The capability of a stack (null for an empty stack or an item without provider). */
    @Nullable
    public T getCapability(ItemStack stack, C context) {
        if (stack.isEmpty()) return null;
        List<ICapabilityProvider<ItemStack, C, T>> list = providers.get(stack.getItem());
        if (list == null) return null;
        for (ICapabilityProvider<ItemStack, C, T> p : list) {
            T t = p.getCapability(stack, context);
            if (t != null) return t;
        }
        return null;
    }

    public Collection<Item> registeredItems() { return Collections.unmodifiableSet(providers.keySet()); }

    void clearProviders() { providers.clear(); }

    void add(ICapabilityProvider<ItemStack, C, T> provider, Item item) {
        providers.computeIfAbsent(item, i -> new ArrayList<>()).add(provider);
    }

    @Override
    public String toString() { return "ItemCapability[" + name + "]"; }
}
