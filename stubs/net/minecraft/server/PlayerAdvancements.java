// Stand-in for Minecraft 1.21.1's PlayerAdvancements: a player's advancement progress; awards are recorded for callers to read.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    /** One successful award call. */
    public record Award(ResourceLocation advancement, String criterion) {}

    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();
    private final List<Award> awards = new ArrayList<>();

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder, h -> {
            AdvancementProgress p = new AdvancementProgress();
            p.update(h.value().requirements());
            return p;
        });
    }

    /** Grants a criterion; true if it was newly obtained. */
    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress p = getOrStartProgress(holder);
        if (!p.grantProgress(criterion)) return false;
        awards.add(new Award(holder.id(), criterion));
        return true;
    }

    public boolean revoke(AdvancementHolder holder, String criterion) { return getOrStartProgress(holder).revokeProgress(criterion); }

    /** Host: whether the player has completed the advancement with this id. */
    public boolean isDone(ResourceLocation id) {
        for (var e : progress.entrySet()) if (e.getKey().id().equals(id)) return e.getValue().isDone();
        return false;
    }

    /** Host: every successful award, oldest first. */
    public List<Award> awards() { return List.copyOf(awards); }
}
