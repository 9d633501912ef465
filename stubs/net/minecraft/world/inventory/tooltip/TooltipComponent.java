// Stand-in for Minecraft 1.21.1's TooltipComponent: marker for an item's tooltip image data.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {}
