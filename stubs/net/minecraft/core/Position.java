// Stand-in for Minecraft 1.21.1's Position: something with double x/y/z (Vec3 implements it).
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
