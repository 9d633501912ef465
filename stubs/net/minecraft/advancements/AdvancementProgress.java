// Stand-in for Minecraft 1.21.1's AdvancementProgress: which criteria of an advancement a player has, and whether it is done.
package net.minecraft.advancements;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class AdvancementProgress {
    private final Map<String, Instant> obtained = new LinkedHashMap<>();
    private AdvancementRequirements requirements = AdvancementRequirements.EMPTY;

    public void update(AdvancementRequirements requirements) { this.requirements = requirements; }

    public boolean isDone() { return requirements.test(obtained::containsKey); }

    public boolean hasProgress() { return !obtained.isEmpty(); }

    /** Marks the criterion obtained; false if unknown to the requirements or already obtained. */
    public boolean grantProgress(String criterion) {
        boolean known = requirements.requirements().stream().anyMatch(g -> g.contains(criterion));
        if (!known || obtained.containsKey(criterion)) return false;
        obtained.put(criterion, Instant.now());
        return true;
    }

    public boolean revokeProgress(String criterion) { return obtained.remove(criterion) != null; }

    @Nullable public Instant getObtained(String criterion) { return obtained.get(criterion); }

    public Iterable<String> getCompletedCriteria() { return obtained.keySet(); }

    @Override public String toString() { return "AdvancementProgress{criteria=" + obtained.keySet() + ", done=" + isDone() + "}"; }
}
