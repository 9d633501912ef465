// Stand-in for NeoForge 21.1's Tags: the common ("c:") tag keys the mod names, and tag translation keys.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Builds "c:" tag keys and translation keys as NeoForge does (the item tag c:tools/wrench gives
 * "tag.item.c.tools.wrench"), but declares only a few of the many tags in NeoForge's Tags.
 */
public final class Tags {
    public static final class Blocks {
        public static final TagKey<Block> PLAYER_WORKSTATIONS_CRAFTING_TABLES = tag("player_workstations/crafting_tables");
        public static final TagKey<Block> PLAYER_WORKSTATIONS_FURNACES = tag("player_workstations/furnaces");
        public static final TagKey<Block> CHESTS = tag("chests");
        public static final TagKey<Block> BARRELS = tag("barrels");

        private static TagKey<Block> tag(String name) { return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", name)); }

        private Blocks() {}
    }

    public static final class Items {
        public static final TagKey<Item> TOOLS_WRENCH = tag("tools/wrench");
        public static final TagKey<Item> TOOLS = tag("tools");
        public static final TagKey<Item> BUCKETS = tag("buckets");
        public static final TagKey<Item> PLAYER_WORKSTATIONS_CRAFTING_TABLES = tag("player_workstations/crafting_tables");

        private static TagKey<Item> tag(String name) { return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", name)); }

        private Items() {}
    }

    /** "tag.<registry>.<namespace>.<path>" with '/' turned into '.' (registry namespace added unless minecraft). */
    public static String getTagTranslationKey(TagKey<?> tagKey) {
        StringBuilder sb = new StringBuilder("tag.");
        ResourceLocation registry = tagKey.registry().location();
        if (!registry.getNamespace().equals("minecraft")) sb.append(registry.getNamespace()).append('.');
        sb.append(registry.getPath().replace('/', '.')).append('.');
        sb.append(tagKey.location().getNamespace()).append('.').append(tagKey.location().getPath().replace('/', '.'));
        return sb.toString();
    }

    private Tags() {}
}
