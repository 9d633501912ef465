// Stand-in for Ponder's SceneBuildingUtil: helpers for positions, selections and vectors in a scene.
package net.createmod.ponder.api.scene;

public interface SceneBuildingUtil {
    SelectionUtil select();

    PositionUtil grid();

    VectorUtil vector();
}
