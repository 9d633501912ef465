// Stand-in for NeoForge 21.1's RegisterDataMapTypesEvent: collects the data map types the host's data loader then reads.
package net.neoforged.neoforge.registries.datamaps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterDataMapTypesEvent extends Event implements IModBusEvent {
    /** Every registered type, keyed by "registry id|type id"; read by the host's data loader. */
    private static final Map<String, DataMapType<?, ?>> TYPES = new LinkedHashMap<>();

    public RegisterDataMapTypesEvent() {}

    public <T, R> void register(DataMapType<R, T> type) {
        String k = type.registryKey().location() + "|" + type.id();
        if (TYPES.containsKey(k)) throw new IllegalArgumentException("Tried to register data map type " + type.id()
                + " for registry " + type.registryKey().location() + " twice");
        TYPES.put(k, type);
    }

    /** All data map types registered so far, in registration order. */
    public static List<DataMapType<?, ?>> registeredTypes() {
        return Collections.unmodifiableList(new ArrayList<>(TYPES.values()));
    }

    /** The registered type of a registry with the given id, or null. */
    public static DataMapType<?, ?> find(ResourceLocation registry, ResourceLocation id) {
        return TYPES.get(registry + "|" + id);
    }
}
