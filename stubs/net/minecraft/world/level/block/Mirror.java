// Stand-in for Minecraft 1.21.1's Mirror: structure mirroring, expressed per direction as a Rotation.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The rotation that maps the given facing to its mirror image. */
    public Rotation getRotation(Direction facing) {
        boolean flips = switch (this) {
            case NONE -> false;
            case LEFT_RIGHT -> facing.getAxis() == Direction.Axis.Z;
            case FRONT_BACK -> facing.getAxis() == Direction.Axis.X;
        };
        return flips ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }

    public Direction mirror(Direction facing) {
        return getRotation(facing) == Rotation.CLOCKWISE_180 ? facing.getOpposite() : facing;
    }
}
