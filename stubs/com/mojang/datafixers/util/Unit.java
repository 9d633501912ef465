// Stand-in for DataFixerUpper's Unit: the single "no value" value.
package com.mojang.datafixers.util;

public enum Unit { INSTANCE; @Override public String toString() { return "Unit"; } }
