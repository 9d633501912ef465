// Stand-in for Minecraft 1.21.1's Criterion: one named condition of an advancement (its trigger id and raw conditions; triggers are not evaluated here, criteria are granted by code).
package net.minecraft.advancements;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public record Criterion(ResourceLocation trigger, JsonObject conditions) {
    public static Criterion fromJson(JsonObject json) {
        ResourceLocation trigger = ResourceLocation.parse(json.get("trigger").getAsString());
        JsonObject conditions = json.has("conditions") ? json.getAsJsonObject("conditions") : new JsonObject();
        return new Criterion(trigger, conditions);
    }
}
