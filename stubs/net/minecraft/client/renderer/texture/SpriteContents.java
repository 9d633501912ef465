// Stand-in for Minecraft 1.21.1's SpriteContents: a sprite's name and original image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;

/**
 * No animation frames or mipmap levels, which the game's class holds.
 */
public class SpriteContents {
    private final ResourceLocation name;
    private final NativeImage originalImage;

    public SpriteContents(ResourceLocation name, NativeImage originalImage) {
        this.name = name;
        this.originalImage = originalImage;
    }

    public ResourceLocation name() { return name; }

    public int width() { return originalImage.getWidth(); }

    public int height() { return originalImage.getHeight(); }

    public NativeImage getOriginalImage() { return originalImage; }
}
