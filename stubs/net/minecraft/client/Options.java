// Stand-in for Minecraft 1.21.1's Options: the client settings the mod reads.
package net.minecraft.client;

public class Options {
    public boolean advancedItemTooltips;
    public boolean hideGui;
    public int renderDistance = 12;
}
