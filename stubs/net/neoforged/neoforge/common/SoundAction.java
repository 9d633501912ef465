// Stand-in for NeoForge 21.1's SoundAction: a named kind of fluid sound (bucket fill, bucket empty ...).
package net.neoforged.neoforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SoundAction {
    private static final Map<String, SoundAction> ACTIONS = new ConcurrentHashMap<>();
    private final String name;

    private SoundAction(String name) { this.name = name; }

    public static SoundAction get(String name) { return ACTIONS.computeIfAbsent(name, SoundAction::new); }

    public String name() { return name; }

    @Override
    public String toString() { return "SoundAction[" + name + "]"; }
}
