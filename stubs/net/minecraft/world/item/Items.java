// Stand-in for Minecraft 1.21.1's Items: the vanilla items the mod and its host name, registered at class init.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    /**
     * A plain BlockItem here, where vanilla registers air as an AirItem.
     */
    public static final Item AIR = registerBlock(new BlockItem(Blocks.AIR, new Item.Properties()));
    // block items
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
    public static final Item GRASS_BLOCK = registerBlock(Blocks.GRASS_BLOCK);
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    public static final Item BEDROCK = registerBlock(Blocks.BEDROCK);
    public static final Item OAK_LOG = registerBlock(Blocks.OAK_LOG);
    public static final Item OAK_PLANKS = registerBlock(Blocks.OAK_PLANKS);
    public static final Item GLASS = registerBlock(Blocks.GLASS);
    public static final Item CRAFTING_TABLE = registerBlock(Blocks.CRAFTING_TABLE);
    public static final Item FURNACE = registerBlock(Blocks.FURNACE);
    public static final Item BLAST_FURNACE = registerBlock(Blocks.BLAST_FURNACE);
    public static final Item SMOKER = registerBlock(Blocks.SMOKER);
    public static final Item CHEST = registerBlock(Blocks.CHEST);
    public static final Item BARREL = registerBlock(Blocks.BARREL);
    public static final Item HOPPER = registerBlock(Blocks.HOPPER);
    public static final Item SHULKER_BOX = registerBlock(new BlockItem(Blocks.SHULKER_BOX, new Item.Properties().stacksTo(1)));
    public static final Item CANDLE = registerBlock(Blocks.CANDLE);
    public static final Item SPAWNER = registerBlock(Blocks.SPAWNER);
    public static final Item BARRIER = registerBlock(new BlockItem(Blocks.BARRIER, new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item SKELETON_SKULL = registerBlock(new StandingAndWallBlockItem(Blocks.SKELETON_SKULL, Blocks.SKELETON_WALL_SKULL,
            new Item.Properties().rarity(Rarity.UNCOMMON), Direction.DOWN));
    // plain items
    public static final Item STICK = registerItem("stick", new Item(new Item.Properties()));
    public static final Item COAL = registerItem("coal", new Item(new Item.Properties()));
    public static final Item CHARCOAL = registerItem("charcoal", new Item(new Item.Properties()));
    public static final Item REDSTONE = registerItem("redstone", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = registerItem("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = registerItem("gold_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = registerItem("diamond", new Item(new Item.Properties()));
    public static final Item BONE = registerItem("bone", new Item(new Item.Properties()));
    public static final Item STRING = registerItem("string", new Item(new Item.Properties()));
    public static final Item PAPER = registerItem("paper", new Item(new Item.Properties()));
    public static final Item BOOK = registerItem("book", new Item(new Item.Properties()));
    public static final Item FLINT = registerItem("flint", new Item(new Item.Properties()));
    public static final Item BLAZE_ROD = registerItem("blaze_rod", new Item(new Item.Properties()));
    public static final Item BLAZE_POWDER = registerItem("blaze_powder", new Item(new Item.Properties()));
    public static final Item HONEYCOMB = registerItem("honeycomb", new Item(new Item.Properties()));
    public static final Item INK_SAC = registerItem("ink_sac", new Item(new Item.Properties()));
    public static final Item GLASS_BOTTLE = registerItem("glass_bottle", new Item(new Item.Properties()));
    public static final Item ENDER_PEARL = registerItem("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    /**
     * Plain Item here, so flint and steel, fire charge, shears, the pickaxe and ender pearl have
     * none of their vanilla item classes' use, mining or attack behaviour; only durability and
     * stack size carry over.
     */
    public static final Item FLINT_AND_STEEL = registerItem("flint_and_steel", new Item(new Item.Properties().durability(64)));
    public static final Item FIRE_CHARGE = registerItem("fire_charge", new Item(new Item.Properties()));
    public static final Item SHEARS = registerItem("shears", new Item(new Item.Properties().durability(238)));
    public static final Item IRON_PICKAXE = registerItem("iron_pickaxe", new Item(new Item.Properties().durability(250)));
    public static final Item BUCKET = registerItem("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = registerItem("water_bucket",
            new BucketItem(Fluids.WATER, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item LAVA_BUCKET = registerItem("lava_bucket",
            new BucketItem(Fluids.LAVA, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));

    private Items() {}

    private static Item registerBlock(Block block) { return registerBlock(new BlockItem(block, new Item.Properties())); }

    private static Item registerBlock(BlockItem item) {
        return registerItem(BuiltInRegistries.BLOCK.getKey(item.getBlock()), item);
    }

    private static Item registerItem(String path, Item item) {
        return registerItem(ResourceLocation.fromNamespaceAndPath("minecraft", path), item);
    }

    private static Item registerItem(ResourceLocation id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }
}
