// Stand-in for Minecraft 1.21.1's Advancement: parent, criteria and requirements (display and rewards are kept raw), read from data/<ns>/advancement/*.json.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, Optional<JsonObject> display, Map<String, Criterion> criteria,
                          AdvancementRequirements requirements, boolean sendsTelemetryEvent) {

    public static Advancement fromJson(JsonObject json) {
        Optional<ResourceLocation> parent = json.has("parent") ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
        Optional<JsonObject> display = json.has("display") ? Optional.of(json.getAsJsonObject("display")) : Optional.empty();
        Map<String, Criterion> criteria = new LinkedHashMap<>();
        // A missing or empty criteria object gives an empty map here. Minecraft's advancement
        // codec requires the field and rejects an empty map, so such a file fails to load there.
        if (json.has("criteria"))
            for (var e : json.getAsJsonObject("criteria").entrySet()) criteria.put(e.getKey(), Criterion.fromJson(e.getValue().getAsJsonObject()));
        AdvancementRequirements req;
        if (json.has("requirements")) {
            List<List<String>> groups = new ArrayList<>();
            for (JsonElement g : json.getAsJsonArray("requirements")) {
                List<String> group = new ArrayList<>();
                for (JsonElement s : g.getAsJsonArray()) group.add(s.getAsString());
                groups.add(group);
            }
            req = new AdvancementRequirements(groups);
        } else {
            req = AdvancementRequirements.allOf(criteria.keySet());
        }
        boolean telemetry = json.has("sends_telemetry_event") && json.get("sends_telemetry_event").getAsBoolean();
        return new Advancement(parent, display, criteria, req, telemetry);
    }

    public boolean isRoot() { return parent.isEmpty(); }
}
