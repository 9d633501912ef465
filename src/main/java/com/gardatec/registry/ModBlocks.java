/*
 * Registers every block of the mod through one deferred register in the gardatec namespace; each
 * field keeps only a supplier, so the block object is built when the register runs during
 * registration, not when the class loads. The machine blocks share one pattern of strength, sound
 * and noOcclusion, both votive skulls derive their light from the LIT property, and the two fluid
 * blocks take their common settings from fluidProperties. The fluid suppliers call ModFluids
 * getters, so they depend on those fluids being registered already.
 */
package com.gardatec.registry;

import com.gardatec.block.OssuaryBlock;
import com.gardatec.block.PitchCaskBlock;
import com.gardatec.block.ReliquaryBlock;
import com.gardatec.block.ScribingLecternBlock;
import com.gardatec.block.ScryingFontBlock;
import com.gardatec.block.ShadeBlock;
import com.gardatec.block.TarAntennaBlock;
import com.gardatec.block.TransientAntennaBlock;
import com.gardatec.block.VotiveSkullBlock;
import com.gardatec.block.VotiveWallSkullBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Every block the mod adds. Ids match the item ids in ModItems. */
public final class ModBlocks {
    /**
     * Nothing here is registered until this register is attached to the mod event bus; the loading
     * test walks its entries to check that each id reached the block registry.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("gardatec");

    /**
     * strength sets hardness and explosion resistance to the same value; noOcclusion keeps
     * neighbouring faces drawn and lets light through, because the block is not treated as a full
     * opaque cube.
     */
    public static final DeferredBlock<ScryingFontBlock> SCRYING_FONT = BLOCKS.register("scrying_font",
            () -> new ScryingFontBlock(BlockBehaviour.Properties.of().strength(2.5f)
                    .sound(SoundType.STONE).noOcclusion()));

    /**
     * Shares the bone-block sound with the ossuary, and both are non-occluding.
     */
    public static final DeferredBlock<ReliquaryBlock> RELIQUARY = BLOCKS.register("reliquary",
            () -> new ReliquaryBlock(BlockBehaviour.Properties.of().strength(1.5f)
                    .sound(SoundType.BONE_BLOCK).noOcclusion()));

    public static final DeferredBlock<TarAntennaBlock> TAR_ANTENNA = BLOCKS.register("tar_antenna",
            () -> new TarAntennaBlock(BlockBehaviour.Properties.of().strength(1.0f)
                    .sound(SoundType.METAL).noOcclusion()));

    /**
     * Same settings as the tar antenna: strength 1.0, metal sound, no occlusion.
     */
    public static final DeferredBlock<TransientAntennaBlock> TRANSIENT_ANTENNA = BLOCKS.register(
            "transient_antenna", () -> new TransientAntennaBlock(BlockBehaviour.Properties.of()
                    .strength(1.0f).sound(SoundType.METAL).noOcclusion()));

    public static final DeferredBlock<OssuaryBlock> OSSUARY = BLOCKS.register("ossuary",
            () -> new OssuaryBlock(BlockBehaviour.Properties.of().strength(1.5f)
                    .sound(SoundType.BONE_BLOCK).noOcclusion()));

    /**
     * The soul sand sound type sets how the shade sounds when stepped on, placed or broken.
     */
    public static final DeferredBlock<ShadeBlock> SHADE = BLOCKS.register("shade",
            () -> new ShadeBlock(BlockBehaviour.Properties.of().strength(1.0f)
                    .sound(SoundType.SOUL_SAND).noOcclusion()));

    public static final DeferredBlock<ScribingLecternBlock> SCRIBING_LECTERN = BLOCKS.register(
            "scribing_lectern", () -> new ScribingLecternBlock(BlockBehaviour.Properties.of()
                    .strength(2.5f).sound(SoundType.WOOD).noOcclusion()));

    /**
     * Unlike the other machines the cask has no noOcclusion, so it culls neighbouring faces and
     * blocks light as a full cube.
     */
    public static final DeferredBlock<PitchCaskBlock> PITCH_CASK = BLOCKS.register("pitch_cask",
            () -> new PitchCaskBlock(BlockBehaviour.Properties.of().strength(2.5f)
                    .sound(SoundType.WOOD)));

    /** Skulls with a candle: lit ones give candle light. */
    public static final DeferredBlock<VotiveSkullBlock> VOTIVE_SKULL = BLOCKS.register("votive_skull",
            () -> new VotiveSkullBlock(BlockBehaviour.Properties.of().strength(1.0f)
                    .lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 6 : 0)));

    /**
     * Same light rule as the standing skull: LIT true gives level 6 and false gives 0, so putting
     * the candle out darkens it.
     */
    public static final DeferredBlock<VotiveWallSkullBlock> VOTIVE_WALL_SKULL = BLOCKS.register(
            "votive_wall_skull", () -> new VotiveWallSkullBlock(
                    BlockBehaviour.Properties.of().strength(1.0f)
                            .lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 6 : 0)));

    /** The tar travels along these two (block tag gardatec:tar_conduits). */
    public static final DeferredBlock<RotatedPillarBlock> TAR_SOAKED_LOG = BLOCKS.register(
            "tar_soaked_log", () -> new RotatedPillarBlock(BlockBehaviour.Properties.of()
                    .strength(2.0f).sound(SoundType.WOOD)));

    public static final DeferredBlock<Block> TAR_SOAKED_PLANKS = BLOCKS.register(
            "tar_soaked_planks", () -> new Block(BlockBehaviour.Properties.of()
                    .strength(2.0f).sound(SoundType.WOOD)));

    /**
     * The fluid blocks; the essence glows, as its fluid type says. Fluids register before blocks,
     * so the source fluid exists by the time these are built.
     */
    public static final DeferredBlock<LiquidBlock> TAR = BLOCKS.register("tar",
            () -> new LiquidBlock(ModFluids.TAR.get(), fluidProperties()));

    /**
     * fluidProperties builds a new Properties on every call, so the light level 10 chained here
     * applies to the essence only and TAR stays unlit; the level is fixed and ignores the state.
     */
    public static final DeferredBlock<LiquidBlock> ESSENCE_OF_THE_VOID = BLOCKS.register(
            "essence_of_the_void",
            () -> new LiquidBlock(ModFluids.ESSENCE.get(), fluidProperties().lightLevel(s -> 10)));

    /** Fluid blocks: walked through, replaced by placed blocks, never dropped. */
    private static BlockBehaviour.Properties fluidProperties() {
        // strength(100.0f) sets both hardness and explosion resistance to 100.
        return BlockBehaviour.Properties.of().replaceable().noCollission().strength(100.0f)
                .noLootTable().liquid();
    }

    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModBlocks() {}
}
