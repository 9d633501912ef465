/*
 * Registers the mod's four menu types with NeoForge's network-aware factory. The client builds
 * each menu through fromNetwork from the extra data the server writes when it opens the screen.
 */
package com.gardatec.registry;

import com.gardatec.menu.OssuaryMenu;
import com.gardatec.menu.ReliquaryMenu;
import com.gardatec.menu.ScribingLecternMenu;
import com.gardatec.menu.ScryingFontMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    /**
     * Menus sit in their own registry, so reusing block and item names such as "reliquary" here
     * does not clash.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "gardatec");

    /**
     * fromNetwork has to read the buffer in the same order and types the server wrote; otherwise
     * the client menu fails or gets wrong values.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ScryingFontMenu>> SCRYING_FONT =
            MENUS.register("scrying_font", () -> IMenuTypeExtension.create(ScryingFontMenu::fromNetwork));

    public static final DeferredHolder<MenuType<?>, MenuType<ReliquaryMenu>> RELIQUARY =
            MENUS.register("reliquary", () -> IMenuTypeExtension.create(ReliquaryMenu::fromNetwork));

    public static final DeferredHolder<MenuType<?>, MenuType<ScribingLecternMenu>> SCRIBING_LECTERN =
            MENUS.register("scribing_lectern", () -> IMenuTypeExtension.create(ScribingLecternMenu::fromNetwork));

    public static final DeferredHolder<MenuType<?>, MenuType<OssuaryMenu>> OSSUARY =
            MENUS.register("ossuary", () -> IMenuTypeExtension.create(OssuaryMenu::fromNetwork));

    private ModMenus() {}
}
