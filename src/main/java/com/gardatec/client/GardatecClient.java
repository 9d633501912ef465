/*
 * Client-only entry point that hooks the mod's visuals into NeoForge. The constructor gets the mod
 * event bus and adds listeners for menu screens, fluid rendering extensions, client setup, a
 * built-in resource pack, an entity model layer, and entity and block-entity renderers. The
 * machine highlight is added to the game-wide bus instead, because it reacts to level rendering
 * rather than to a registration event. Each of the two custom fluids gets a client extension that
 * supplies its textures and replaces the fog colour and range while the camera is inside it.
 * Ponder integration starts only when that mod is loaded.
 */
package com.gardatec.client;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.gardatec.Gardatec;
import com.gardatec.compat.ponder.PonderCompat;
import com.gardatec.registry.ModBlockEntities;
import com.gardatec.registry.ModEntities;
import com.gardatec.registry.ModFluids;
import com.gardatec.registry.ModMenus;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.joml.Vector3f;

/**
 * With dist set to CLIENT, this class is built only on the physical client, so the client-only
 * renderer and screen classes it names never load on a dedicated server.
 */
@Mod(value = "gardatec", dist = Dist.CLIENT)
public final class GardatecClient {

    /**
     * These are texture ids in the mod's namespace, built through Gardatec.id. The fluid
     * extensions below return them as still and flowing pairs.
     */
    private static final ResourceLocation TAR_STILL = Gardatec.id("block/tar_still");
    private static final ResourceLocation TAR_FLOW = Gardatec.id("block/tar_flow");
    private static final ResourceLocation ESSENCE_STILL = Gardatec.id("block/essence_of_the_void_still");
    private static final ResourceLocation ESSENCE_FLOW = Gardatec.id("block/essence_of_the_void_flow");

    /**
     * These calls only add listeners. Each listener runs later, when the bus fires the event type
     * in its parameter.
     */
    public GardatecClient(IEventBus modBus) {
        modBus.addListener(GardatecClient::registerScreens);
        modBus.addListener(GardatecClient::registerClientExtensions);
        modBus.addListener(GardatecClient::clientSetup);
        modBus.addListener(GardatecClient::addPacks);

        // The Weakened Blaze rig, its renderer, and the custom-rendered blocks.
        modBus.addListener((EntityRenderersEvent.RegisterLayerDefinitions e) ->
                e.registerLayerDefinition(WeakenedBlazeModel.LAYER, WeakenedBlazeModel::createBodyLayer));
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) ->
                e.registerEntityRenderer(ModEntities.WEAKENED_BLAZE.get(), WeakenedBlazeRenderer::new));
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) ->
                e.registerBlockEntityRenderer(ModBlockEntities.RELIQUARY.get(), ReliquaryRenderer::new));
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) ->
                e.registerBlockEntityRenderer(ModBlockEntities.SHADE.get(), ShadeRenderer::new));

        // The machine highlight, drawn while the level renders.
        NeoForge.EVENT_BUS.addListener(MachineHighlight::onRenderLevel);
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        // Ponder compat, only when Ponder is installed.
        if (ModList.get().isLoaded("ponder")) {
            // enqueueWork defers the Ponder setup to the main thread, because setup events can be
            // dispatched in parallel off that thread.
            event.enqueueWork(PonderCompat::init);
        }
    }

    /**
     * Each menu type is bound to its screen's constructor. The ModMenus entries are read with
     * get(), so they must already be registered when this event fires.
     */
    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.SCRYING_FONT.get(), ScryingFontScreen::new);
        event.register(ModMenus.RELIQUARY.get(), ReliquaryScreen::new);
        event.register(ModMenus.SCRIBING_LECTERN.get(), ScribingLecternScreen::new);
        event.register(ModMenus.OSSUARY.get(), OssuaryScreen::new);
    }

    private static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // Tar: a near-black fog that closes in within a block and a half.
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return TAR_STILL;
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return TAR_FLOW;
            }

            @Override
            public Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level,
                                           int renderDistance, float darkenWorldAmount, Vector3f fluidFogColor) {
                // This fixed near-black colour, as RGB floats from 0 to 1, fully replaces the
                // incoming fluidFogColor. The camera, level and darkening arguments are not used.
                return new Vector3f(0.04f, 0.03f, 0.025f);
            }

            @Override
            public void modifyFogRender(Camera camera, FogRenderer.FogMode mode, float renderDistance,
                                        float partialTick, float nearDistance, float farDistance, FogShape shape) {
                // Fog starts at the eye and reaches its end at 1.5 blocks. SPHERE measures radial
                // distance, so the reach is the same in every direction you look.
                RenderSystem.setShaderFogStart(0.0f);
                RenderSystem.setShaderFogEnd(1.5f);
                RenderSystem.setShaderFogShape(FogShape.SPHERE);
            }
        }, ModFluids.TAR_TYPE.get());

        // Essence: a dark violet fog reaching four blocks.
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return ESSENCE_STILL;
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return ESSENCE_FLOW;
            }

            @Override
            public Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level,
                                           int renderDistance, float darkenWorldAmount, Vector3f fluidFogColor) {
                // Blue is the strongest channel here at 0.12, which gives the violet tint. The
                // other arguments are ignored, as they are for tar.
                return new Vector3f(0.06f, 0.02f, 0.12f);
            }

            @Override
            public void modifyFogRender(Camera camera, FogRenderer.FogMode mode, float renderDistance,
                                        float partialTick, float nearDistance, float farDistance, FogShape shape) {
                RenderSystem.setShaderFogStart(0.0f);
                // The fog ends at 4.0 blocks rather than tar's 1.5, so you can see further through
                // essence than through tar.
                RenderSystem.setShaderFogEnd(4.0f);
                RenderSystem.setShaderFogShape(FogShape.SPHERE);
            }
        }, ModFluids.ESSENCE_TYPE.get());
    }

    /** Offers the built-in Classic Cubes resource pack. */
    private static void addPacks(AddPackFindersEvent event) {
        // The pack is read from resourcepacks/classic_cubes in the mod's own resources. With false
        // as the always-active flag, players can switch it on or off, and TOP places it above
        // other packs when it is enabled.
        event.addPackFinders(Gardatec.id("resourcepacks/classic_cubes"), PackType.CLIENT_RESOURCES,
                Component.literal("Gardatec: Classic Cubes"), PackSource.BUILT_IN, false, Pack.Position.TOP);
    }
}
