// Stand-in for Minecraft 1.21.1's Shapes: makes and unites VoxelShapes (empty, full block, boxes, or).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import java.util.ArrayList;
import java.util.List;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    public static final VoxelShape INFINITY = new VoxelShape(List.of(new AABB(
            Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
            Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY)));

    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }

    public static VoxelShape block() { return BLOCK; }

    /** Block-local box in block units (0..1); a zero-volume box gives the empty shape. */
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        if (!(x0 <= x1 && y0 <= y1 && z0 <= z1)) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(x0, y0, z0, x1, y1, z1);
    }

    public static VoxelShape create(double x0, double y0, double z0, double x1, double y1, double z1) {
        if (x1 - x0 < 1.0E-7 || y1 - y0 < 1.0E-7 || z1 - z0 < 1.0E-7) return EMPTY;
        if (x0 == 0 && y0 == 0 && z0 == 0 && x1 == 1 && y1 == 1 && z1 == 1) return BLOCK;
        return new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1)));
    }

    public static VoxelShape create(AABB b) { return create(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ); }

    /**
     * Union just lists both shapes' boxes side by side and keeps any overlaps; Minecraft merges
     * them into one voxel shape, so toAabbs can give different boxes.
     */
    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        if (a.isEmpty()) return b;
        if (b.isEmpty()) return a;
        List<AABB> all = new ArrayList<>(a.toAabbs());
        all.addAll(b.toAabbs());
        return new VoxelShape(all);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape out = first;
        for (VoxelShape s : others) out = or(out, s);
        return out;
    }

    public interface DoubleLineConsumer {
        void consume(double x0, double y0, double z0, double x1, double y1, double z1);
    }
}
