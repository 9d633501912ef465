// Stand-in for Ponder's scene registry: the storyboards registered per component (item id), runnable on a recorder.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.createmod.ponder.api.registration.MultiSceneBuilder;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

public final class PonderSceneRegistry {
    /** One scene of one component; schematic is assets/<ns>/ponder/<path>.nbt. */
    public record Entry(ResourceLocation component, ResourceLocation schematic, PonderStoryBoard storyBoard) {
        /** Runs the storyboard on a fresh recorder. */
        public SceneRecorder run() {
            return SceneRecorder.run(storyBoard);
        }
    }

    public final List<Entry> entries = new ArrayList<>();

    PonderSceneRegistrationHelper<ResourceLocation> helper(String modId) {
        return new PonderSceneRegistrationHelper<>() {
            @Override
            public MultiSceneBuilder forComponents(ResourceLocation... components) {
                List<ResourceLocation> list = List.of(components);
                return new MultiSceneBuilder() {
                    @Override
                    public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard) {
                        for (ResourceLocation c : list) addStoryBoard(c, schematicPath, storyBoard);
                        return this;
                    }

                    private void addStoryBoard(ResourceLocation c, String path, PonderStoryBoard board) {
                        entries.add(new Entry(c, ResourceLocation.fromNamespaceAndPath(modId, path), board));
                    }
                };
            }

            @Override
            public void addStoryBoard(ResourceLocation component, String schematicPath, PonderStoryBoard storyBoard) {
                entries.add(new Entry(component, ResourceLocation.fromNamespaceAndPath(modId, schematicPath), storyBoard));
            }
        };
    }

    /** The scenes shown for an item, in registration order. */
    public List<Entry> scenesFor(ResourceLocation component) {
        return entries.stream().filter(e -> e.component().equals(component)).toList();
    }

    /** Every component that has at least one scene. */
    public Set<ResourceLocation> components() {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        entries.forEach(e -> out.add(e.component()));
        return out;
    }

    /** Every schematic (storyboard) registered, once each. */
    public Set<ResourceLocation> schematics() {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        entries.forEach(e -> out.add(e.schematic()));
        return out;
    }

    /** The components a storyboard is attached to. */
    public List<ResourceLocation> componentsOf(ResourceLocation schematic) {
        return entries.stream().filter(e -> e.schematic().equals(schematic)).map(Entry::component).toList();
    }

    /** Runs the storyboard registered under this schematic. */
    public SceneRecorder run(ResourceLocation schematic) {
        return entries.stream().filter(e -> e.schematic().equals(schematic)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No ponder scene " + schematic)).run();
    }
}
