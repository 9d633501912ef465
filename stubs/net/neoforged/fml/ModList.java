// Stand-in for FML's ModList: the mods the host loaded (gardatec, jei, emi, jade, ponder), by id.
package net.neoforged.fml;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    /** Host side: adds (or replaces) a loaded mod. */
    public ModContainer add(ModContainer container) {
        mods.put(container.getModId(), container);
        return container;
    }

    /** Host side: adds a loaded mod with no bus of its own. */
    public ModContainer add(String modId, String displayName) {
        return add(new ModContainer(modId, displayName, null));
    }

    /** Host side: unloads a mod (to try paths where an optional mod is absent). */
    public void remove(String modId) { mods.remove(modId); }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public List<ModContainer> getSortedMods() { return Collections.unmodifiableList(new ArrayList<>(mods.values())); }

    public int size() { return mods.size(); }
}
