// Stand-in for Minecraft 1.21.1's LayerDefinitions: the vanilla layer definitions the stand-in knows, plus those registered through EntityRenderersEvent.RegisterLayerDefinitions (host-readable).
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.SkullModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class LayerDefinitions {
    /** Layers added by mods (NeoForge's RegisterLayerDefinitions). */
    public static final Map<ModelLayerLocation, Supplier<LayerDefinition>> REGISTERED = new LinkedHashMap<>();

    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        Map<ModelLayerLocation, LayerDefinition> roots = new LinkedHashMap<>();
        roots.put(ModelLayers.PLAYER_HEAD, SkullModel.createHumanoidHeadLayer());
        REGISTERED.forEach((loc, def) -> roots.put(loc, def.get()));
        return roots;
    }
}
