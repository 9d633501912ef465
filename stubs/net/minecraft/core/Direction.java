// Stand-in for Minecraft 1.21.1's Direction: the six block faces with axes, steps, rotations, planes and codecs.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

import javax.annotation.Nullable;
import java.util.Iterator;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Stream;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, new Vec3i(0, -1, 0)),
    UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, new Vec3i(0, 1, 0)),
    NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, new Vec3i(0, 0, -1)),
    SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, new Vec3i(0, 0, 1)),
    WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, new Vec3i(-1, 0, 0)),
    EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, new Vec3i(1, 0, 0));

    public static final Codec<Direction> CODEC = Codec.STRING.comapFlatMap(
            s -> {
                Direction d = byName(s);
                return d != null ? com.mojang.serialization.DataResult.success(d)
                        : com.mojang.serialization.DataResult.error(() -> "Unknown direction: " + s);
            }, Direction::getSerializedName);
    public static final Codec<Direction> VERTICAL_CODEC = CODEC.validate(d -> d.getAxis().isVertical()
            ? com.mojang.serialization.DataResult.success(d)
            : com.mojang.serialization.DataResult.error(() -> "Expected a vertical direction"));
    public static final StreamCodec<ByteBuf, Direction> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public Direction decode(ByteBuf buf) { return from3DDataValue(buf.readByte()); }

        @Override
        public void encode(ByteBuf buf, Direction d) { buf.writeByte(d.get3DDataValue()); }
    };

    private static final Direction[] BY_3D = {DOWN, UP, NORTH, SOUTH, WEST, EAST};
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int data3d;
    private final int oppositeIndex;
    private final int data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int data3d, int oppositeIndex, int data2d, String name, AxisDirection axisDirection, Axis axis, Vec3i normal) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.normal = normal;
    }

    public int get3DDataValue() { return data3d; }

    public int get2DDataValue() { return data2d; }

    public AxisDirection getAxisDirection() { return axisDirection; }

    public Axis getAxis() { return axis; }

    public Direction getOpposite() { return BY_3D[oppositeIndex]; }

    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    /** Quarter turn clockwise about the given axis (looking from its positive end). */
    public Direction getClockWise(Axis about) {
        return switch (about) {
            case X -> this == WEST || this == EAST ? this : switch (this) {
                case NORTH -> DOWN; case DOWN -> SOUTH; case SOUTH -> UP; default -> NORTH; };
            case Y -> this == UP || this == DOWN ? this : getClockWise();
            case Z -> this == NORTH || this == SOUTH ? this : switch (this) {
                case EAST -> DOWN; case DOWN -> WEST; case WEST -> UP; default -> EAST; };
        };
    }

    public Direction getCounterClockWise(Axis about) {
        return getClockWise(about).getClockWise(about).getClockWise(about);
    }

    public int getStepX() { return normal.getX(); }

    public int getStepY() { return normal.getY(); }

    public int getStepZ() { return normal.getZ(); }

    public Vec3i getNormal() { return normal; }

    public Vector3f step() { return new Vector3f(getStepX(), getStepY(), getStepZ()); }

    public String getName() { return name; }

    @Override
    public String getSerializedName() { return name; }

    public float toYRot() { return (data2d & 3) * 90; }

    public boolean isFacingAngle(float yRot) {
        float a = yRot * (float) (Math.PI / 180.0);
        float dx = (float) -Math.sin(a), dz = (float) Math.cos(a);
        return normal.getX() * dx + normal.getZ() * dz > 0.0F;
    }

    @Nullable
    public static Direction byName(@Nullable String name) {
        if (name == null) return null;
        for (Direction d : BY_3D) if (d.name.equals(name.toLowerCase(Locale.ROOT))) return d;
        return null;
    }

    /**
     * Negative values wrap with floorMod, so -1 gives EAST; the game takes the absolute remainder,
     * giving UP.
     */
    public static Direction from3DDataValue(int i) { return BY_3D[Math.floorMod(i, BY_3D.length)]; }

    /**
     * Likewise -1 gives EAST here but WEST in the game, which uses the absolute remainder.
     */
    public static Direction from2DDataValue(int i) { return BY_2D[Math.floorMod(i, BY_2D.length)]; }

    public static Direction fromYRot(double yRot) { return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3); }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection dir) {
        return switch (axis) {
            case X -> dir == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> dir == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> dir == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }

    public static Direction get(AxisDirection dir, Axis axis) { return fromAxisAndDirection(axis, dir); }

    /** The direction whose normal best matches the given vector (NORTH for a zero vector). */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : BY_3D) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return bestDot > 0 ? best : NORTH;
    }

    public static Direction getNearest(int x, int y, int z, @Nullable Direction fallback) {
        if (x == 0 && y == 0 && z == 0) return fallback;
        return getNearest((double) x, y, z);
    }

    public static Direction getNearest(Vec3 v) { return getNearest(v.x, v.y, v.z); }

    /** The six directions ordered by how closely they match the entity's view (yaw and pitch). */
    public static Direction[] orderedByNearest(net.minecraft.world.entity.Entity entity) {
        float pitch = entity.getXRot() * (float) (Math.PI / 180.0);
        float yaw = -entity.getYRot() * (float) (Math.PI / 180.0);
        double vx = Math.sin(yaw) * Math.cos(pitch), vy = -Math.sin(pitch), vz = Math.cos(yaw) * Math.cos(pitch);
        Direction[] all = BY_3D.clone();
        java.util.Arrays.sort(all, java.util.Comparator.comparingDouble(
                d -> -(vx * d.getStepX() + vy * d.getStepY() + vz * d.getStepZ())));
        return all;
    }

    public static Direction getRandom(RandomSource random) { return BY_3D[random.nextInt(BY_3D.length)]; }

    public static Stream<Direction> stream() { return Stream.of(BY_3D); }

    @Override
    public String toString() { return name; }

    public enum AxisDirection {
        POSITIVE(1, "Towards positive"),
        NEGATIVE(-1, "Towards negative");

        private final int step;
        private final String name;

        AxisDirection(int step, String name) {
            this.step = step;
            this.name = name;
        }

        public int getStep() { return step; }

        public String getName() { return name; }

        public AxisDirection opposite() { return this == POSITIVE ? NEGATIVE : POSITIVE; }

        @Override
        public String toString() { return name; }
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");

        public static final Axis[] VALUES = values();
        public static final Codec<Axis> CODEC = Codec.STRING.comapFlatMap(
                s -> {
                    Axis a = byName(s);
                    return a != null ? com.mojang.serialization.DataResult.success(a)
                            : com.mojang.serialization.DataResult.error(() -> "Unknown axis: " + s);
                }, Axis::getSerializedName);

        private final String name;

        Axis(String name) { this.name = name; }

        @Nullable
        public static Axis byName(String name) {
            for (Axis a : VALUES) if (a.name.equals(name)) return a;
            return null;
        }

        public String getName() { return name; }

        public boolean isVertical() { return this == Y; }

        public boolean isHorizontal() { return this != Y; }

        public Plane getPlane() { return this == Y ? Plane.VERTICAL : Plane.HORIZONTAL; }

        public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }

        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }

        public Direction getPositive() { return fromAxisAndDirection(this, AxisDirection.POSITIVE); }

        public Direction getNegative() { return fromAxisAndDirection(this, AxisDirection.NEGATIVE); }

        public static Axis getRandom(RandomSource random) { return VALUES[random.nextInt(VALUES.length)]; }

        @Override
        public boolean test(@Nullable Direction d) { return d != null && d.getAxis() == this; }

        @Override
        public String getSerializedName() { return name; }

        @Override
        public String toString() { return name; }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(new Direction[]{NORTH, EAST, SOUTH, WEST}, new Axis[]{Axis.X, Axis.Z}),
        VERTICAL(new Direction[]{UP, DOWN}, new Axis[]{Axis.Y});

        private final Direction[] faces;
        private final Axis[] axes;

        Plane(Direction[] faces, Axis[] axes) {
            this.faces = faces;
            this.axes = axes;
        }

        public Direction getRandomDirection(RandomSource random) { return faces[random.nextInt(faces.length)]; }

        public Axis getRandomAxis(RandomSource random) { return axes[random.nextInt(axes.length)]; }

        @Override
        public boolean test(@Nullable Direction d) { return d != null && d.getAxis().getPlane() == this; }

        @Override
        public Iterator<Direction> iterator() { return java.util.List.of(faces).iterator(); }

        public Stream<Direction> stream() { return Stream.of(faces); }

        public int length() { return faces.length; }
    }
}
