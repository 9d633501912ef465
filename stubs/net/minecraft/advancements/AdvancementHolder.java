// Stand-in for Minecraft 1.21.1's AdvancementHolder: an advancement with its id (equal by id).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, Advancement value) {
    /** Host: an advancement file (data/<ns>/advancement/<path>.json) read as the advancement with this id. */
    public static AdvancementHolder fromJson(ResourceLocation id, com.google.gson.JsonObject json) {
        return new AdvancementHolder(id, Advancement.fromJson(json));
    }

    @Override public boolean equals(Object o) { return this == o || o instanceof AdvancementHolder h && id.equals(h.id); }
    @Override public int hashCode() { return id.hashCode(); }
    @Override public String toString() { return id.toString(); }
}
