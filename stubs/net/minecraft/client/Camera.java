// Stand-in for Minecraft 1.21.1's Camera: a position and rotation the host may set.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean initialized = true;

    public Vec3 getPosition() { return position; }

    public BlockPos getBlockPosition() { return BlockPos.containing(position); }

    public float getXRot() { return xRot; }

    public float getYRot() { return yRot; }

    public boolean isInitialized() { return initialized; }

    /** Stand-in setter (Minecraft moves the camera with the entity it follows). */
    public void setPosition(Vec3 position) { this.position = position; }

    public void setRotation(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }
}
