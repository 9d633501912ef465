// Stand-in for DataFixerUpper's Lifecycle: the stability marker carried by results (the stand-in keeps only the constants).
package com.mojang.serialization;

public final class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle("stable"), EXPERIMENTAL = new Lifecycle("experimental");
    private final String name;
    private Lifecycle(String name) { this.name = name; }
    public static Lifecycle stable() { return STABLE; }
    public static Lifecycle experimental() { return EXPERIMENTAL; }
    public static Lifecycle deprecated(int since) { return STABLE; }
    public Lifecycle add(Lifecycle other) { return this == EXPERIMENTAL ? this : other; }
    @Override public String toString() { return name; }
}
