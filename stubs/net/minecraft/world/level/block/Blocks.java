// Stand-in for Minecraft 1.21.1's Blocks: the vanilla blocks the mod, the host and the tests name, registered at class init.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Registers each listed block under its name in BuiltInRegistries.BLOCK as the class initializes,
 * in field order, so SKELETON_SKULL exists before SKELETON_WALL_SKULL points its drops at it. Only
 * this small set is registered, unlike vanilla Blocks, which registers every block in the game.
 */
public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS).strength(0.6F).sound(SoundType.GRASS)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2.0F, 6.0F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F).noLootTable()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER,
            Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().strength(100.0F).pushReaction(PushReaction.DESTROY).noLootTable().liquid()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA,
            Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission().strength(100.0F).lightLevel(s -> 15).noLootTable().liquid()));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD)));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block SPAWNER = register("spawner", new SpawnerBlock(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(5.0F).sound(SoundType.METAL).noOcclusion()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new CraftingTableBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD)));
    public static final Block FURNACE = register("furnace", new FurnaceBlock(furnace()));
    public static final Block HOPPER = register("hopper", new HopperBlock(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.0F, 4.8F).sound(SoundType.METAL).noOcclusion()));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1.0F, 3600000.8F).noLootTable().noOcclusion()));
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock(null, Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(2.0F).dynamicShape().noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block SKELETON_SKULL = register("skeleton_skull", new SkullBlock(SkullBlock.Types.SKELETON, Properties.of().strength(1.0F).pushReaction(PushReaction.DESTROY)));
    public static final Block SKELETON_WALL_SKULL = register("skeleton_wall_skull", new WallSkullBlock(SkullBlock.Types.SKELETON, Properties.of().strength(1.0F).dropsLike(SKELETON_SKULL).pushReaction(PushReaction.DESTROY)));
    public static final Block BARREL = register("barrel", new BarrelBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD)));
    public static final Block SMOKER = register("smoker", new SmokerBlock(furnace()));
    public static final Block BLAST_FURNACE = register("blast_furnace", new BlastFurnaceBlock(furnace()));
    public static final Block CANDLE = register("candle", new CandleBlock(Properties.of().mapColor(MapColor.SAND).noOcclusion().strength(0.1F).sound(SoundType.CANDLE)
            .lightLevel(s -> s.getValue(CandleBlock.LIT) ? 3 * s.getValue(CandleBlock.CANDLES) : 0).pushReaction(PushReaction.DESTROY)));

    private static Properties furnace() {
        return Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F)
                .lightLevel(s -> s.getValue(AbstractFurnaceBlock.LIT) ? 13 : 0);
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, name, block);
    }

    /** Every state of every registered block (the host may touch this to fill the state id table first). */
    public static Iterable<BlockState> allStates() {
        // Vanilla Blocks has no such method. The iterable streams the registry again on each
        // iterator() call, so blocks registered after this call still show up.
        return BuiltInRegistries.BLOCK.stream().flatMap(b -> b.getStateDefinition().getPossibleStates().stream())::iterator;
    }

    private Blocks() {}
}
