// Stand-in for Minecraft 1.21.1's DataSlot: one synced int of a menu, with change tracking.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    private int prevValue;

    public static DataSlot forContainer(ContainerData data, int index) {
        return new DataSlot() {
            @Override public int get() { return data.get(index); }
            @Override public void set(int v) { data.set(index, v); }
        };
    }

    public static DataSlot shared(int[] values, int index) {
        return new DataSlot() {
            @Override public int get() { return values[index]; }
            @Override public void set(int v) { values[index] = v; }
        };
    }

    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;
            @Override public int get() { return value; }
            @Override public void set(int v) { value = v; }
        };
    }

    public abstract int get();
    public abstract void set(int value);

    public boolean checkAndClearUpdateFlag() {
        int v = get();
        boolean changed = v != prevValue;
        prevValue = v;
        return changed;
    }
}
