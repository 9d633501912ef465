// Stand-in for Minecraft 1.21.1's ItemTags: the vanilla item tag keys the mod names (contents come from tag data).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> CANDLES = bind("candles");

    private ItemTags() {}

    private static TagKey<Item> bind(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
    }
}
