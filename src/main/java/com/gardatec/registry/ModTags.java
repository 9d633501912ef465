package com.gardatec.registry;

import com.gardatec.Gardatec;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * These are only keys. Membership comes from data files, so checks see whatever datapacks put in,
 * and a tag with no entries matches nothing.
 */
public final class ModTags {
    /** Blocks the tar travels along. Data-driven: a datapack can extend it. */
    public static final TagKey<Block> TAR_CONDUITS =
            TagKey.create(Registries.BLOCK, Gardatec.id("tar_conduits"));

    /** Blocks tar never pools in. */
    public static final TagKey<Block> NEVER_POOLED =
            TagKey.create(Registries.BLOCK, Gardatec.id("never_pooled"));

    /** Items accepted as pool fuel. */
    public static final TagKey<Item> POOL_FUEL =
            TagKey.create(Registries.ITEM, Gardatec.id("pool_fuel"));

    public static final TagKey<Item> STAYS_IN_MACHINE =
            TagKey.create(Registries.ITEM, Gardatec.id("stays_in_machine"));

    public static final TagKey<Block> WORK_SURFACE =
            TagKey.create(Registries.BLOCK, Gardatec.id("work_surface"));

    /** Blocks the reliquary ignores. */
    public static final TagKey<Block> RELIQUARY_IGNORES =
            TagKey.create(Registries.BLOCK, Gardatec.id("reliquary_ignores"));

    private ModTags() {}
}
