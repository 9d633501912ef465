/*
 * Registers the mod's single creative tab, with the tar bucket as its icon and an explicit list of
 * items in displayItems. The display lambda runs when the tab's contents are built, so the items
 * and the loaded-mods check are read then and not when this class loads.
 */
package com.gardatec.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "gardatec");

    /**
     * The title comes from the itemGroup.gardatec translation key, and the icon is built lazily
     * from a supplier so ModItems is only read once the icon is needed.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.gardatec"))
                    .icon(() -> ModItems.TAR_BUCKET.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // Items appear in the tab in the order of these accept calls, and a new
                        // item shows up only if it is added here.
                        output.accept(ModItems.TAR_BUCKET.get());
                        output.accept(ModItems.SCRYING_FONT.get());
                        output.accept(ModItems.RELIQUARY.get());
                        output.accept(ModItems.TAR_ANTENNA.get());
                        output.accept(ModItems.TRANSIENT_ANTENNA.get());
                        output.accept(ModItems.SHADE.get());
                        output.accept(ModItems.VOTIVE_SKULL.get());
                        output.accept(ModItems.OSSUARY.get());
                        output.accept(ModItems.TAR_SOAKED_LOG.get());
                        output.accept(ModItems.TAR_SOAKED_PLANKS.get());
                        output.accept(ModItems.PITCH_CASK.get());
                        output.accept(ModItems.ESSENCE_BUCKET.get());
                        output.accept(ModItems.SPIRIT_BOARD.get());
                        output.accept(ModItems.SCRIBING_LECTERN.get());
                        output.accept(ModItems.BLANK_CONTRACT.get());
                        output.accept(ModItems.TALLOW.get());
                        output.accept(ModItems.WEAKENED_SOUL.get());
                        output.accept(ModItems.WEAKENED_BLAZE_SPAWN_EGG.get());
                        // Plant wax is only listed when Create is installed.
                        if (ModList.get().isLoaded("create")) {
                            output.accept(ModItems.PLANT_WAX.get());
                        }
                    })
                    .build());

    /**
     * Private constructor, since the class only holds static registry fields.
     */
    private ModCreativeTabs() {
    }
}
