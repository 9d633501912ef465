/*
 * Boots one host and checks that loading registered everything: each deferred block and item id is
 * in the built-in registries, and the load-time hooks ran for block entities, entity attributes,
 * menu screens, payloads, capabilities, renderers, configs and data files. The counts are exact,
 * so adding a payload, a renderer or a config type means changing the numbers here.
 */
package com.gardatec;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.registry.ModBlockEntities;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModEntities;
import com.gardatec.registry.ModItems;
import com.gardatec.registry.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 1: loading fills the registries and joins listeners, configs, payloads, capabilities, client parts and data. */
class LoadTest {
    @Test
    void loadRegistersEveryPart() {
        // Every check below reads what this single boot registered.
        Host host = Host.boot();
        // The id doubles as the failure message, so a missing entry names itself.
        ModBlocks.BLOCKS.getEntries().forEach(b -> assertTrue(BuiltInRegistries.BLOCK.containsKey(b.getId()), b.getId().toString()));
        ModItems.ITEMS.getEntries().forEach(i -> assertTrue(BuiltInRegistries.ITEM.containsKey(i.getId()), i.getId().toString()));
        // isValid is true only when the font's default state belongs to the block entity type,
        // that is, when the type was built with the font block.
        assertTrue(ModBlockEntities.SCRYING_FONT.get().isValid(ModBlocks.SCRYING_FONT.get().defaultBlockState()));
        // The votive skulls join the vanilla skull block-entity type.
        assertTrue(net.minecraft.world.level.block.entity.BlockEntityType.SKULL.isValid(ModBlocks.VOTIVE_SKULL.get().defaultBlockState()));
        assertTrue(DefaultAttributes.hasSupplier(ModEntities.WEAKENED_BLAZE.get()));
        ModMenus.MENUS.getEntries().forEach(m -> assertNotNull(MenuScreens.getConstructor(m.get()), m.getId().toString()));
        assertEquals(17, PayloadRegistrar.registered().size());
        assertTrue(RegisterCapabilitiesEvent.registered().contains("neoforge:item_handler block gardatec:reliquary"));
        assertEquals(3, EntityRenderersEvent.RegisterRenderers.registered().size());
        // Counts distinct config types, so two configs of the same type would count as one.
        assertEquals(2, host.container.getConfigs().stream().map(ModConfig::getType).distinct().count());
        // Data: tags, advancements and the damage type are read from the mod's files.
        assertTrue(ModBlocks.TAR_SOAKED_LOG.get().defaultBlockState().is(TagKey.create(Registries.BLOCK, Gardatec.id("tar_conduits"))));
        assertNotNull(host.server.getAdvancements().get(Gardatec.id("feed_radio")));
        assertTrue(host.server.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).containsKey(Gardatec.id("tar")));
    }
}
