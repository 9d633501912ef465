// Stand-in for Ponder's PonderSceneRegistrationHelper: attaches storyboards to the items they explain.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.scene.PonderStoryBoard;

public interface PonderSceneRegistrationHelper<T> {
    @SuppressWarnings("unchecked")
    MultiSceneBuilder forComponents(T... components);

    default MultiSceneBuilder forComponents(Iterable<? extends T> components) {
        throw new UnsupportedOperationException();
    }

    /** One storyboard for one component; the schematic is assets/<modid>/ponder/<schematicPath>.nbt. */
    void addStoryBoard(T component, String schematicPath, PonderStoryBoard storyBoard);
}
