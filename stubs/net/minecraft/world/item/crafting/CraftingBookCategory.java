// Stand-in for Minecraft 1.21.1's CraftingBookCategory: recipe book tab of a crafting recipe.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum CraftingBookCategory implements StringRepresentable {
    BUILDING("building", 0), REDSTONE("redstone", 1), EQUIPMENT("equipment", 2), MISC("misc", 3);

    public static final Codec<CraftingBookCategory> CODEC = StringRepresentable.fromEnum(CraftingBookCategory::values);

    private final String name;
    private final int id;

    CraftingBookCategory(String name, int id) { this.name = name; this.id = id; }

    public int id() { return id; }
    /**
     * An out-of-range id gives MISC here, unlike Minecraft's id lookup, which falls back to
     * BUILDING.
     */
    public static CraftingBookCategory byId(int id) { return id >= 0 && id < values().length ? values()[id] : MISC; }
    @Override public String getSerializedName() { return name; }
}
