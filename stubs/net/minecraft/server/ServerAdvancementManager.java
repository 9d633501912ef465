// Stand-in for Minecraft 1.21.1's ServerAdvancementManager: the loaded advancements by id; the host fills it from advancement JSON.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonElement;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerAdvancementManager.class);
    private Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    @Nullable public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }

    public Collection<AdvancementHolder> getAllAdvancements() { return List.copyOf(advancements.values()); }

    /** Host: replaces the loaded advancements. */
    public void replace(Collection<AdvancementHolder> holders) {
        Map<ResourceLocation, AdvancementHolder> m = new LinkedHashMap<>();
        for (AdvancementHolder h : holders) m.put(h.id(), h);
        advancements = m;
    }

    /** Host: reads advancement files (id -> JSON), replacing the loaded set; returns how many loaded. */
    public int loadJson(Map<ResourceLocation, JsonElement> files) {
        Map<ResourceLocation, AdvancementHolder> m = new LinkedHashMap<>();
        for (var e : files.entrySet()) {
            try {
                m.put(e.getKey(), new AdvancementHolder(e.getKey(), Advancement.fromJson(e.getValue().getAsJsonObject())));
            } catch (RuntimeException ex) {
                LOGGER.error("Parsing error loading advancement {}: {}", e.getKey(), ex.getMessage());
            }
        }
        advancements = m;
        return m.size();
    }
}
