// Stand-in for Ponder's PonderIndex: the added plugins, and running their scene and tag registrations.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.registration.PonderPlugin;

public final class PonderIndex {
    private static final List<PonderPlugin> plugins = new ArrayList<>();
    private static PonderSceneRegistry scenes = new PonderSceneRegistry();
    private static PonderTagRegistry tags = new PonderTagRegistry();

    private PonderIndex() {}

    public static void addPlugin(PonderPlugin plugin) {
        plugins.add(plugin);
    }

    public static List<PonderPlugin> getPlugins() {
        return List.copyOf(plugins);
    }

    /** Runs every plugin's registerScenes and registerTags (afresh), each with its mod id as namespace. */
    public static void registerAll() {
        scenes = new PonderSceneRegistry();
        tags = new PonderTagRegistry();
        for (PonderPlugin plugin : plugins) plugin.registerScenes(scenes.helper(plugin.getModId()));
        for (PonderPlugin plugin : plugins) plugin.registerTags(tags);
    }

    public static PonderSceneRegistry getSceneAccess() {
        return scenes;
    }

    public static PonderTagRegistry getTagAccess() {
        return tags;
    }

    public static void reset() {
        plugins.clear();
        scenes = new PonderSceneRegistry();
        tags = new PonderTagRegistry();
    }
}
