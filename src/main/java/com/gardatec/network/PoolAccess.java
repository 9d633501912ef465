package com.gardatec.network;

import net.minecraft.util.StringRepresentable;

/**
 * How much of a pool a member may touch: pull items out, push items in, or both. {@link #next()} cycles
 * the three; {@link #stricter} combines two.
 */
public enum PoolAccess implements StringRepresentable {
    /**
     * Both extraction and insertion.
     */
    COMMUNE("commune", true, true),

    /** Extraction only. */
    SCRY("scry", true, false),

    /** Insertion only: the pool may accept offerings, never release holdings. */
    TITHE("tithe", false, true);

    private final String name;
    private final boolean extract;
    private final boolean insert;

    PoolAccess(String name, boolean extract, boolean insert) {
        this.name = name;
        this.extract = extract;
        this.insert = insert;
    }

    public boolean canExtract() {
        return this.extract;
    }

    public boolean canInsert() {
        return this.insert;
    }

    public PoolAccess next() {
        // Cycles in declaration order, COMMUNE, SCRY, TITHE, then back; reordering the constants
        // changes the cycle.
        return values()[(this.ordinal() + 1) % values().length];
    }

    /** The stricter of two: both capabilities must hold (null when neither remains). */
    public static PoolAccess stricter(PoolAccess a, PoolAccess b) {
        boolean extract = a.extract && b.extract;
        boolean insert = a.insert && b.insert;
        if (extract && insert) {
            return COMMUNE;
        }
        // Returns null when neither capability survives; callers must handle it.
        return extract ? SCRY : insert ? TITHE : null;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }
}
