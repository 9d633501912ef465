/*
 * Builds the mod's main creative tab with the default feature flags and the level's registries. It
 * then checks that the tab shows each ModItems entry except the spirit contract and plant wax, and
 * checks the tab's name and icon. A "create" entry is added to ModList only for a rebuild that
 * must include the wax, and it is removed in finally.
 */
package com.gardatec.registry;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.Gardatec;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 29: the creative tab lists the mod's items; plant wax only when Create is loaded. */
class ModCreativeTabsTest {
    @Test
    void tabListsEveryItemButWrittenContracts() {
        Host host = Host.boot();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(Gardatec.id("main"));
        // The false flag builds the tab as a player without operator permissions sees it.
        var params = new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, host.level.registryAccess());
        tab.buildContents(params);
        List<Item> shown = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
        List<Item> items = ModItems.ITEMS.getEntries().stream().map(h -> (Item) h.get())
                .filter(i -> i != ModItems.SPIRIT_CONTRACT.get() && i != ModItems.PLANT_WAX.get()).toList();
        // Comparing sizes as well as sets catches an item listed twice.
        assertEquals(items.size(), shown.size());
        assertEquals(Set.copyOf(items), Set.copyOf(shown));
        assertEquals("Gardatec", tab.getDisplayName().getString());
        assertSame(ModItems.TAR_BUCKET.get(), tab.getIconItem().getItem());

        ModList.get().add("create", "Create");
        try {
            tab.buildContents(params);
            assertTrue(tab.contains(new ItemStack(ModItems.PLANT_WAX.get())));
        } finally {
            ModList.get().remove("create");
        }
    }
}
