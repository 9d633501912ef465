// Stand-in for Minecraft 1.21.1's ChestType: single chest or one half of a double chest.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum ChestType implements StringRepresentable {
    SINGLE("single"), LEFT("left"), RIGHT("right");

    private final String name;

    ChestType(String name) { this.name = name; }

    public ChestType getOpposite() {
        return switch (this) { case SINGLE -> SINGLE; case LEFT -> RIGHT; case RIGHT -> LEFT; };
    }

    @Override public String getSerializedName() { return name; }
}
