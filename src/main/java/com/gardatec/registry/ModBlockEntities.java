/*
 * Registers the mod's block entity types under the "gardatec" namespace through one deferred
 * register, each tying a block entity constructor to the single block it may sit on. The suppliers
 * run only when the register fires, so the ModBlocks holders are read then and not at class load.
 * BLOCK_ENTITIES has to be attached to the mod event bus for any holder here to be filled, and
 * reading a holder before that fails.
 */
package com.gardatec.registry;

import com.gardatec.block.OssuaryBlockEntity;
import com.gardatec.block.PitchCaskBlockEntity;
import com.gardatec.block.ReliquaryBlockEntity;
import com.gardatec.block.ScribingLecternBlockEntity;
import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.block.ShadeBlockEntity;
import com.gardatec.block.TarAntennaBlockEntity;
import com.gardatec.block.TransientAntennaBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    /**
     * Uses the same "gardatec" namespace as the mod's other registers, so ids come out as
     * gardatec:<name>.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "gardatec");

    /**
     * Every entry follows this one pattern: the name becomes the registry id, the constructor
     * reference builds new instances, the block from ModBlocks is the only block allowed to hold
     * this type, and build(null) passes no data-fixer type. To add a type, copy this shape and
     * make sure the matching block is registered in ModBlocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ScryingFontBlockEntity>> SCRYING_FONT =
            BLOCK_ENTITIES.register("scrying_font", () ->
                    BlockEntityType.Builder.of(ScryingFontBlockEntity::new, ModBlocks.SCRYING_FONT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReliquaryBlockEntity>> RELIQUARY =
            BLOCK_ENTITIES.register("reliquary", () ->
                    BlockEntityType.Builder.of(ReliquaryBlockEntity::new, ModBlocks.RELIQUARY.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ScribingLecternBlockEntity>> SCRIBING_LECTERN =
            BLOCK_ENTITIES.register("scribing_lectern", () ->
                    BlockEntityType.Builder.of(ScribingLecternBlockEntity::new, ModBlocks.SCRIBING_LECTERN.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TarAntennaBlockEntity>> TAR_ANTENNA =
            BLOCK_ENTITIES.register("tar_antenna", () ->
                    BlockEntityType.Builder.of(TarAntennaBlockEntity::new, ModBlocks.TAR_ANTENNA.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TransientAntennaBlockEntity>> TRANSIENT_ANTENNA =
            BLOCK_ENTITIES.register("transient_antenna", () ->
                    BlockEntityType.Builder.of(TransientAntennaBlockEntity::new, ModBlocks.TRANSIENT_ANTENNA.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShadeBlockEntity>> SHADE =
            BLOCK_ENTITIES.register("shade", () ->
                    BlockEntityType.Builder.of(ShadeBlockEntity::new, ModBlocks.SHADE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OssuaryBlockEntity>> OSSUARY =
            BLOCK_ENTITIES.register("ossuary", () ->
                    BlockEntityType.Builder.of(OssuaryBlockEntity::new, ModBlocks.OSSUARY.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PitchCaskBlockEntity>> PITCH_CASK =
            BLOCK_ENTITIES.register("pitch_cask", () ->
                    BlockEntityType.Builder.of(PitchCaskBlockEntity::new, ModBlocks.PITCH_CASK.get()).build(null));

    /**
     * Private constructor, since the class only holds static registry fields.
     */
    private ModBlockEntities() {
    }
}
