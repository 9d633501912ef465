// Stand-in for Ponder's SceneBuilder: what a storyboard calls to build a scene.
package net.createmod.ponder.api.scene;

public interface SceneBuilder {
    void title(String sceneId, String title);

    void configureBasePlate(int xOffset, int zOffset, int basePlateSize);

    void showBasePlate();

    void idle(int ticks);

    void idleSeconds(int seconds);

    void scaleSceneView(float factor);

    void markAsFinished();

    WorldInstructions world();

    OverlayInstructions overlay();

    EffectInstructions effects();
}
