// Stand-in for Minecraft 1.21.1's Rotation: quarter turns about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Rotation getRotated(Rotation other) { return values()[(ordinal() + other.ordinal()) % 4]; }

    public Direction rotate(Direction d) {
        if (d.getAxis() == Direction.Axis.Y) return d;
        return switch (this) {
            case NONE -> d;
            case CLOCKWISE_90 -> d.getClockWise();
            case CLOCKWISE_180 -> d.getOpposite();
            case COUNTERCLOCKWISE_90 -> d.getCounterClockWise();
        };
    }

    public int rotate(int rotation, int positions) {
        return switch (this) {
            case NONE -> rotation;
            case CLOCKWISE_90 -> (rotation + positions / 4) % positions;
            case CLOCKWISE_180 -> (rotation + positions / 2) % positions;
            case COUNTERCLOCKWISE_90 -> (rotation + positions * 3 / 4) % positions;
        };
    }
}
