/*
 * Sets up the mod when NeoForge constructs it. Each deferred register is attached to the mod bus.
 * Mod-bus listeners are added for payloads, capabilities, data maps, entity attributes and spawn
 * placements, and game-bus listeners are added for damage, block clicks, entity ticks, deaths and
 * items joining the level. The client and server config specs are registered last. The capability
 * hook gives the mod's block entities and items fluid, energy or item access, and it lets a
 * reliquary forward item access to the machine beside it.
 */
package com.gardatec;

import com.mojang.logging.LogUtils;
import com.gardatec.block.PitchCaskBlockEntity;
import com.gardatec.block.ReliquaryBlock;
import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.block.TransientAntennaBlock;
import com.gardatec.config.GardatecConfig;
import com.gardatec.entity.BlazeSpawnerConversion;
import com.gardatec.entity.WeakenedBlaze;
import com.gardatec.fluid.TarHazard;
import com.gardatec.item.PitchCaskItem;
import com.gardatec.net.GardatecPayloads;
import com.gardatec.network.AntiMagnet;
import com.gardatec.registry.ModBlockEntities;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModCreativeTabs;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModEntities;
import com.gardatec.registry.ModFluids;
import com.gardatec.registry.ModItems;
import com.gardatec.registry.ModMenus;
import com.gardatec.registry.ModRecipes;
import com.gardatec.registry.ModSounds;
import com.gardatec.registry.ModStructures;
import com.gardatec.spirit.OfferingSlot;
import com.gardatec.spirit.Spirit;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;

import org.slf4j.Logger;

/**
 * Mod entry point. Registers holders, wires NeoForge event listeners and the
 * config spec.
 */
@Mod(Gardatec.MODID)
public final class Gardatec {

    public static final String MODID = "gardatec";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Gardatec(IEventBus modBus, ModContainer container) {
        ModDataComponents.COMPONENTS.register(modBus);

        // Registration.
        ModFluids.FLUID_TYPES.register(modBus);
        // Each call attaches the deferred register to the mod bus, so its entries are created when
        // that bus fires registration.
        ModFluids.FLUIDS.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModRecipes.SERIALIZERS.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        ModStructures.TYPES.register(modBus);

        // Mod-bus listeners.
        modBus.addListener(GardatecPayloads::register);
        // RegisterCapabilitiesEvent and BlockEntityTypeAddBlocksEvent fire on the mod bus, so
        // these two handlers go there and not on NeoForge.EVENT_BUS.
        modBus.addListener(Gardatec::registerCapabilities);
        modBus.addListener(Gardatec::addToVanillaBlockEntities);
        modBus.addListener(Spirit::registerDataMaps);
        modBus.addListener(ModEntities::registerAttributes);
        modBus.addListener(ModEntities::registerSpawnPlacements);

        // Game-bus listeners.
        NeoForge.EVENT_BUS.addListener(WeakenedBlaze::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(BlazeSpawnerConversion::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(TransientAntennaBlock::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(TarHazard::onEntityTick);
        NeoForge.EVENT_BUS.addListener(TarHazard::onDeath);

        // Config.
        container.registerConfig(ModConfig.Type.CLIENT, GardatecConfig.CLIENT_SPEC);
        // The client spec is bound to the client config, and the server spec to the per-world
        // server config.
        container.registerConfig(ModConfig.Type.SERVER, GardatecConfig.SERVER_SPEC);

        NeoForge.EVENT_BUS.addListener(AntiMagnet::onItemJoin);
    }

    // The votive skulls reuse the vanilla skull block-entity type.
    private static void addToVanillaBlockEntities(BlockEntityTypeAddBlocksEvent event) {
        // Without this, the vanilla skull type would not accept a block entity on either votive
        // skull block.
        event.modify(BlockEntityType.SKULL, ModBlocks.VOTIVE_SKULL.get(), ModBlocks.VOTIVE_WALL_SKULL.get());
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The cast holds because the registration is scoped to the pitch cask type; the same tank
        // is returned for every side, including a null side.
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.PITCH_CASK.value(),
                (be, side) -> ((PitchCaskBlockEntity) be).tank());

        // Items: the cask has its own stack handler; the buckets use the generic bucket wrapper.
        event.registerItem(
                Capabilities.FluidHandler.ITEM,
                (stack, ctx) -> new PitchCaskItem.Handler(stack),
                ModItems.PITCH_CASK.get());
        // A new wrapper is built around the queried stack on each lookup, the same as for the
        // essence bucket below.
        event.registerItem(Capabilities.FluidHandler.ITEM,
                (stack, ctx) -> new FluidBucketWrapper(stack),
                ModItems.TAR_BUCKET.get());
        event.registerItem(Capabilities.FluidHandler.ITEM,
                (stack, ctx) -> new FluidBucketWrapper(stack),
                ModItems.ESSENCE_BUCKET.get());

        // The font's battery is returned for every side.
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.SCRYING_FONT.value(),
                (font, side) -> ((ScryingFontBlockEntity) font).battery());

        // One offering slot, regardless of side.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.SCRYING_FONT.value(),
                (font, side) -> new OfferingSlot((ScryingFontBlockEntity) font));

        // The reliquary exposes the item handler of the machine it is attached to.
        // Unattached reliquaries, or ones attached to another reliquary, expose nothing.
        event.registerBlock(
                Capabilities.ItemHandler.BLOCK,
                (level, pos, state, be, side) -> {
                    // A null dir marks an unattached reliquary; returning null means the reliquary
                    // exposes no item handler at all.
                    var attach = state.getValue(ReliquaryBlock.ATTACH);
                    if (attach.dir == null) return null;
                    var machine = pos.relative(attach.dir);
                    var mstate = level.getBlockState(machine);
                    // Without this check, two reliquaries attached to each other would each ask
                    // the other for its handler through this same hook.
                    if (mstate.getBlock() instanceof ReliquaryBlock) return null;
                    // Prefer the machine's unsided item access, falling back to
                    // the side facing the reliquary.
                    var all = level.getCapability(
                            Capabilities.ItemHandler.BLOCK, machine, mstate, null, null);
                    // For example, with attach.dir NORTH the machine sits north of the reliquary,
                    // and its face toward the reliquary is SOUTH, which is NORTH.getOpposite().
                    return all != null ? all
                            : level.getCapability(
                                    Capabilities.ItemHandler.BLOCK, machine, mstate, null, attach.dir.getOpposite());
                },
                ModBlocks.RELIQUARY.get());
    }

    /**
     * For example, id("ossuary") gives gardatec:ossuary.
     */
    public static ResourceLocation id(String path) {
        // The path must contain only characters allowed in resource locations, or
        // fromNamespaceAndPath throws.
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
