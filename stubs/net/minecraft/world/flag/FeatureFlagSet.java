// Stand-in for Minecraft 1.21.1's FeatureFlagSet: the set of enabled experimental features (always the vanilla set here).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {}

    public static FeatureFlagSet of() { return EMPTY; }

    public boolean isSubsetOf(FeatureFlagSet other) { return true; }
    public FeatureFlagSet join(FeatureFlagSet other) { return this; }
}
