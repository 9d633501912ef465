// Stand-in for Minecraft 1.21.1's BakedModel: only the particle icon is asked for.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface BakedModel {
    TextureAtlasSprite getParticleIcon();

    default boolean isGui3d() { return false; }

    default boolean usesBlockLight() { return false; }
}
