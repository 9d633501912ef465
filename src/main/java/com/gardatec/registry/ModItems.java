/*
 * Declares every item as a deferred holder on the ITEMS register. Each supplier lambda runs only
 * when that register fires during item registration, so the ModBlocks and ModFluids lookups inside
 * them need those entries to exist by then. Block items either use the plain BlockItem helper or
 * hand the block to a mod item class, and the rest are plain items, buckets or a spawn egg. ITEMS
 * is declared above every entry because static fields initialize top to bottom, and an earlier
 * register() call would hit null.
 */
package com.gardatec.registry;

import com.gardatec.item.OssuaryItem;
import com.gardatec.item.PitchCaskItem;
import com.gardatec.item.ReliquaryItem;
import com.gardatec.item.ShadeItem;
import com.gardatec.item.SpiritBoardItem;
import com.gardatec.item.SpiritContractItem;
import com.gardatec.item.TarAntennaItem;
import com.gardatec.item.TarConduitItem;
import com.gardatec.item.TransientAntennaItem;

import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Every item the mod adds. */
public final class ModItems {

    /**
     * All item ids live in the "gardatec" namespace. An id is what saved stacks refer to, so
     * renaming one drops that item from existing worlds.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("gardatec");

    /** A normal bucket for tar. */
    public static final DeferredItem<BucketItem> TAR_BUCKET = ITEMS.register("tar_bucket",
            () -> new BucketItem(ModFluids.TAR.get(), new Item.Properties()
                    .craftRemainder(Items.BUCKET).stacksTo(1)));

    /**
     * The helper builds a plain BlockItem with default properties for the block holder under the
     * given name, so the item places ModBlocks.SCRYING_FONT and carries no behaviour of its own.
     */
    public static final DeferredItem<BlockItem> SCRYING_FONT = ITEMS.registerSimpleBlockItem(
            "scrying_font", ModBlocks.SCRYING_FONT);

    /**
     * ModBlocks.RELIQUARY.get() runs inside the supplier, not at class load, so the block only has
     * to exist once items are being registered.
     */
    public static final DeferredItem<ReliquaryItem> RELIQUARY = ITEMS.register("reliquary",
            () -> new ReliquaryItem(ModBlocks.RELIQUARY.get(), new Item.Properties()));

    public static final DeferredItem<TarAntennaItem> TAR_ANTENNA = ITEMS.register("tar_antenna",
            () -> new TarAntennaItem(ModBlocks.TAR_ANTENNA.get(), new Item.Properties()));

    /**
     * A plain item with default properties, so it stacks to the vanilla default of 64.
     */
    public static final DeferredItem<Item> TALLOW = ITEMS.registerSimpleItem("tallow",
            new Item.Properties());

    public static final DeferredItem<Item> PLANT_WAX = ITEMS.registerSimpleItem("plant_wax",
            new Item.Properties());

    /**
     * Takes no block, so it is held and used rather than placed; stacksTo(1) keeps every board in
     * its own slot.
     */
    public static final DeferredItem<SpiritBoardItem> SPIRIT_BOARD = ITEMS.register("spirit_board",
            () -> new SpiritBoardItem(new Item.Properties().stacksTo(1)));

    /** A blank contract, before it is written. */
    public static final DeferredItem<Item> BLANK_CONTRACT = ITEMS.registerSimpleItem(
            "blank_contract", new Item.Properties());

    /**
     * Kept to one per stack, like the board, while the blank form above is a separate, fully
     * stackable item.
     */
    public static final DeferredItem<SpiritContractItem> SPIRIT_CONTRACT = ITEMS.register(
            "spirit_contract", () -> new SpiritContractItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<BlockItem> SCRIBING_LECTERN = ITEMS.registerSimpleBlockItem(
            "scribing_lectern", ModBlocks.SCRIBING_LECTERN);

    public static final DeferredItem<Item> WEAKENED_SOUL = ITEMS.registerSimpleItem(
            "weakened_soul", new Item.Properties());

    /**
     * The entity type is passed as its holder rather than resolved with get(), so it is looked up
     * only when the egg needs it, not when the item is built. The two hex values are the egg's
     * base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> WEAKENED_BLAZE_SPAWN_EGG =
            ITEMS.register("weakened_blaze_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.WEAKENED_BLAZE, 0x8FB8C2, 0x3E6E7A,
                            new Item.Properties()));

    /** The essence bucket. */
    public static final DeferredItem<BucketItem> ESSENCE_BUCKET = ITEMS.register(
            "essence_of_the_void_bucket", () -> new BucketItem(ModFluids.ESSENCE.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET)
                            .stacksTo(1)));

    /**
     * The log and the planks share TarConduitItem, each bound to its own block, so a change to
     * that class affects both.
     */
    public static final DeferredItem<TarConduitItem> TAR_SOAKED_LOG = ITEMS.register(
            "tar_soaked_log",
            () -> new TarConduitItem(ModBlocks.TAR_SOAKED_LOG.get(), new Item.Properties()));
    public static final DeferredItem<TarConduitItem> TAR_SOAKED_PLANKS = ITEMS.register(
            "tar_soaked_planks",
            () -> new TarConduitItem(ModBlocks.TAR_SOAKED_PLANKS.get(), new Item.Properties()));

    public static final DeferredItem<OssuaryItem> OSSUARY = ITEMS.register(
            "ossuary", () -> new OssuaryItem(ModBlocks.OSSUARY.get(), new Item.Properties()));

    public static final DeferredItem<ShadeItem> SHADE = ITEMS.register(
            "shade", () -> new ShadeItem(ModBlocks.SHADE.get(), new Item.Properties()));

    public static final DeferredItem<TransientAntennaItem> TRANSIENT_ANTENNA = ITEMS.register(
            "transient_antenna", () -> new TransientAntennaItem(
                    ModBlocks.TRANSIENT_ANTENNA.get(), new Item.Properties()));

    /**
     * Caps stacks at 16 rather than the default 64.
     */
    public static final DeferredItem<PitchCaskItem> PITCH_CASK = ITEMS.register(
            "pitch_cask",
            () -> new PitchCaskItem(
                    ModBlocks.PITCH_CASK.get(), new Item.Properties().stacksTo(16)));

    /** Places as a standing skull, or as a wall skull against a wall. */
    public static final DeferredItem<StandingAndWallBlockItem> VOTIVE_SKULL =
            ITEMS.register("votive_skull", () -> new StandingAndWallBlockItem(
                    ModBlocks.VOTIVE_SKULL.get(), ModBlocks.VOTIVE_WALL_SKULL.get(),
                    new Item.Properties().stacksTo(16), Direction.DOWN));

    /**
     * Never instantiated; the class exists only for its static registrations.
     */
    private ModItems() {}
}
