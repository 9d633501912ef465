// Stand-in for Minecraft 1.21.1's MenuScreens: the screen factory per MenuType (filled by RegisterMenuScreensEvent), and opening a menu's screen on the client.
package net.minecraft.client.gui.screens;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Logger LOGGER = LoggerFactory.getLogger(MenuScreens.class);
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    /** The registered factories (host-readable). */
    public static Map<MenuType<?>, ScreenConstructor<?, ?>> screens() { return Collections.unmodifiableMap(SCREENS); }

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.put(type, factory) != null) throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public static <T extends AbstractContainerMenu> ScreenConstructor<T, ?> getConstructor(MenuType<T> type) {
        return (ScreenConstructor<T, ?>) SCREENS.get(type);
    }

    /** Minecraft's entry: builds the client menu from the type (no extra data) and opens its screen. */
    public static <T extends AbstractContainerMenu> void create(@Nullable MenuType<T> type, Minecraft minecraft, int id, Component title) {
        if (type == null) {
            LOGGER.warn("Trying to open invalid screen with name: {}", title.getString());
            return;
        }
        open(type.create(id, minecraft.player.getInventory()), minecraft, title);
    }

    /**
     * The stand-in's entry for Player.openMenu's client half: builds the client menu through the type's
     * factory with the extra data the server wrote, makes it the player's open menu and shows its screen.
     * Returns the client menu.
     */
    public static <T extends AbstractContainerMenu> T create(MenuType<T> type, Minecraft minecraft, int id, Component title,
                                                             RegistryFriendlyByteBuf extraData) {
        T menu = type.create(id, minecraft.player.getInventory(), extraData);
        open(menu, minecraft, title);
        return menu;
    }

    /** Makes an already built client menu the player's open menu and shows the screen registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable
    public static Screen open(AbstractContainerMenu menu, Minecraft minecraft, Component title) {
        ScreenConstructor constructor = SCREENS.get(menu.getType());
        if (constructor == null) {
            LOGGER.warn("Failed to create screen for menu type: {}", menu.getType());
            return null;
        }
        Inventory inventory = minecraft.player.getInventory();
        Screen screen = (Screen) constructor.create(menu, inventory, title);
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(screen);
        return screen;
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        default void fromPacket(Component title, MenuType<T> type, Minecraft minecraft, int id) {
            U screen = create(type.create(id, minecraft.player.getInventory()), minecraft.player.getInventory(), title);
            minecraft.player.containerMenu = screen.getMenu();
            minecraft.setScreen(screen);
        }

        U create(T menu, Inventory inventory, Component title);
    }
}
