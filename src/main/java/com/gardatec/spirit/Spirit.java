package com.gardatec.spirit;

import com.gardatec.Gardatec;
import com.gardatec.config.GardatecConfig;

import net.minecraft.core.registries.Registries;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/**
 * Spirit value: how much an item offers, as a synced datamap. Items without an
 * entry are worth nothing.
 */
public final class Spirit {
    private Spirit() {}

    /**
     * POSITIVE_INT rejects zero and negatives, so a listed item is always worth at least 1. The
     * map is synced, and false means clients without it may still connect.
     */
    public static final DataMapType<Item, Integer> OFFERINGS = DataMapType.builder(
            Gardatec.id("spirit_offerings"), Registries.ITEM, ExtraCodecs.POSITIVE_INT)
            .synced(ExtraCodecs.POSITIVE_INT, false)
            .build();

    /**
     * Without this registration the map is never loaded and every value() is 0.
     */
    public static void registerDataMaps(RegisterDataMapTypesEvent event) {
        event.register(OFFERINGS);
    }

    /** The offering value of the stack's item; 0 for an empty stack or an item without an entry. */
    public static int value(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        // getData gives null when the item has no entry.
        Integer v = stack.getItemHolder().getData(OFFERINGS);
        return v == null ? 0 : v;
    }

    /**
     * Read from the server config on each call, so nothing here is cached.
     */
    public static boolean costs() { return GardatecConfig.SERVER.spiritCosts.get(); }
    public static int capacity() { return GardatecConfig.SERVER.spiritCapacity.get(); }
}
