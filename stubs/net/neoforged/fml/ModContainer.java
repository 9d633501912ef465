// Stand-in for FML's ModContainer: one loaded mod (id, display name, its event bus, the configs it registered).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final IModInfo modInfo;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    /** Host side: a container for a mod id with its display name and (nullable) mod bus. */
    public ModContainer(String modId, String displayName, IEventBus eventBus) {
        this.modId = modId;
        this.modInfo = new IModInfo() {
            @Override public String getModId() { return modId; }
            @Override public String getDisplayName() { return displayName; }
        };
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }

    public String getNamespace() { return modId; }

    public IModInfo getModInfo() { return modInfo; }

    public IEventBus getEventBus() { return eventBus; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        registerConfig(type, spec, String.format("%s-%s.toml", modId, type.extension()));
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, this, fileName));
    }

    /** The configs registered so far, in order. */
    public List<ModConfig> getConfigs() { return Collections.unmodifiableList(configs); }

    public Optional<ModConfigSpec> getConfig(ModConfig.Type type) {
        return configs.stream().filter(c -> c.getType() == type).map(ModConfig::getSpec).findFirst();
    }
}
