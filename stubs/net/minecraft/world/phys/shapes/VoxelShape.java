// Stand-in for Minecraft 1.21.1's VoxelShape: a block-local shape kept as a union of boxes.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import java.util.ArrayList;
import java.util.List;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    /** The smallest box holding the whole shape; throws for an empty shape. */
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB out = boxes.get(0);
        for (AABB b : boxes) out = out.minmax(b);
        return out;
    }

    public double min(Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.POSITIVE_INFINITY;
        return bounds().min(axis);
    }

    public double max(Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.NEGATIVE_INFINITY;
        return bounds().max(axis);
    }

    public VoxelShape move(double dx, double dy, double dz) {
        if (boxes.isEmpty()) return this;
        List<AABB> out = new ArrayList<>(boxes.size());
        for (AABB b : boxes) out.add(b.move(dx, dy, dz));
        return new VoxelShape(out);
    }

    /** Drops boxes that another box already contains. */
    public VoxelShape optimize() {
        List<AABB> out = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            AABB a = boxes.get(i);
            boolean covered = false;
            for (int j = 0; j < boxes.size() && !covered; j++) {
                AABB b = boxes.get(j);
                if (i != j && contains(b, a) && (!contains(a, b) || j < i)) covered = true;
            }
            if (!covered) out.add(a);
        }
        return out.size() == boxes.size() ? this : new VoxelShape(out);
    }

    private static boolean contains(AABB outer, AABB inner) {
        return outer.minX <= inner.minX && outer.minY <= inner.minY && outer.minZ <= inner.minZ
                && outer.maxX >= inner.maxX && outer.maxY >= inner.maxY && outer.maxZ >= inner.maxZ;
    }

    public VoxelShape singleEncompassing() { return isEmpty() ? Shapes.empty() : Shapes.create(bounds()); }

    public void forAllBoxes(Shapes.DoubleLineConsumer consumer) {
        for (AABB b : boxes) consumer.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    /** True if the block-local point lies in the shape. */
    public boolean contains(double x, double y, double z) {
        for (AABB b : boxes) if (b.contains(x, y, z)) return true;
        return false;
    }

    /** Ray test in world space against this shape placed at pos. */
    public net.minecraft.world.phys.BlockHitResult clip(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to, BlockPos pos) {
        net.minecraft.world.phys.BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB b : boxes) {
            AABB w = b.move(pos);
            var hit = w.clip(from, to);
            if (hit.isEmpty()) continue;
            double d = hit.get().distanceToSqr(from);
            if (d < bestDist) {
                bestDist = d;
                best = new net.minecraft.world.phys.BlockHitResult(hit.get(), faceOf(w, hit.get()), pos, w.contains(from));
            }
        }
        return best;
    }

    /**
     * Picks the face the hit point lies on, testing in a fixed order, so a hit on an edge or
     * corner may name a face other than the one the ray crossed, which Minecraft's clip reports.
     */
    private static Direction faceOf(AABB b, net.minecraft.world.phys.Vec3 p) {
        double e = 1.0E-7;
        if (Math.abs(p.y - b.maxY) < e) return Direction.UP;
        if (Math.abs(p.y - b.minY) < e) return Direction.DOWN;
        if (Math.abs(p.z - b.minZ) < e) return Direction.NORTH;
        if (Math.abs(p.z - b.maxZ) < e) return Direction.SOUTH;
        if (Math.abs(p.x - b.minX) < e) return Direction.WEST;
        return Direction.EAST;
    }

    @Override
    public String toString() { return "VoxelShape" + boxes; }
}
