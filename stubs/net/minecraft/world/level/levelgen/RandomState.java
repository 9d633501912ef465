// Stand-in for Minecraft 1.21.1's RandomState: world generation noise state (none here; passed through).
package net.minecraft.world.level.levelgen;

public final class RandomState {
    public RandomState() {}
}
