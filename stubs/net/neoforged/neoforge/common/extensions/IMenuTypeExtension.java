// Stand-in for NeoForge 21.1's IMenuTypeExtension: menu types whose client twin is built from the server's extra-data bytes.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension<T> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory, FeatureFlags.DEFAULT_FLAGS);
    }

    /** Builds the menu from the extra data (MenuType implements this by handing the buffer to its IContainerFactory). */
    T create(int windowId, Inventory playerInv, RegistryFriendlyByteBuf extraData);
}
