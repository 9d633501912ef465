// Stand-in for Minecraft 1.21.1's EntityModelSet: bakes model parts from the known layer definitions.
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private Map<ModelLayerLocation, LayerDefinition> roots = Map.of();

    /** Re-reads the layer definitions (vanilla and registered); the host calls it after the client events. */
    public void onResourceManagerReload() { roots = LayerDefinitions.createRoots(); }

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        LayerDefinition def = roots.get(layer);
        if (def == null) {
            onResourceManagerReload();
            def = roots.get(layer);
        }
        if (def == null) throw new IllegalArgumentException("No model for layer " + layer);
        return def.bakeRoot();
    }
}
