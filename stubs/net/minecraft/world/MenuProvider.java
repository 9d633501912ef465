// Stand-in for Minecraft 1.21.1's MenuProvider: names and builds a menu for Player.openMenu.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();

    /** NeoForge: whether opening this closes the client's current screen first. */
    default boolean shouldTriggerClientSideContainerClosingOnOpen() { return true; }
}
