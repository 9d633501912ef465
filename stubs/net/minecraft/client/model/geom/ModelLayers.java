// Stand-in for Minecraft 1.21.1's ModelLayers: the vanilla layer ids the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER_HEAD = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player_head"), "main");
}
