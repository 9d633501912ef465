// Stand-in for Minecraft 1.21.1's DimensionType: the fixed traits of a dimension (height, heat, sky).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural,
                            double coordinateScale, int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(true, false, false, true, 1.0, -64, 384);
    public static final DimensionType NETHER = new DimensionType(false, true, true, false, 8.0, 0, 256);
    public static final DimensionType END = new DimensionType(false, false, false, false, 1.0, 0, 256);
}
