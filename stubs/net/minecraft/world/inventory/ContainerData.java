// Stand-in for Minecraft 1.21.1's ContainerData: a list of ints a menu syncs as data slots.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);
    void set(int index, int value);
    int getCount();
}
