package com.gardatec;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.registry.ModBlockEntities;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModItems;
import com.gardatec.registry.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 1: loading fills the registries and joins every part the mod registers. */
class LoadTest {
    @Test
    void loadRegistersEveryPart() {
        Host host = Host.boot();
        ModBlocks.BLOCKS.getEntries().forEach(b -> assertTrue(BuiltInRegistries.BLOCK.containsKey(b.getId()), b.getId().toString()));
        ModItems.ITEMS.getEntries().forEach(i -> assertTrue(BuiltInRegistries.ITEM.containsKey(i.getId()), i.getId().toString()));
        assertTrue(ModBlockEntities.SCRYING_FONT.get().isValid(ModBlocks.SCRYING_FONT.get().defaultBlockState()));
        ModMenus.MENUS.getEntries().forEach(m -> assertNotNull(MenuScreens.getConstructor(m.get()), m.getId().toString()));
        assertEquals(17, PayloadRegistrar.registered().size());
        var font = host.level.getBlockState(net.minecraft.core.BlockPos.ZERO);
        assertNotNull(font);
        assertTrue(net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent.registered().stream().anyMatch(s -> s.contains("gardatec:reliquary")));
        assertNotNull(Capabilities.ItemHandler.BLOCK);
        assertTrue(host.server.getAdvancements().get(Gardatec.id("feed_radio")) != null);
    }
}
