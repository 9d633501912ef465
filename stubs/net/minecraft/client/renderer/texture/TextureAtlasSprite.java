// Stand-in for Minecraft 1.21.1's TextureAtlasSprite: a sprite of an atlas (its contents; uv span is the whole sprite).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final SpriteContents contents;

    public TextureAtlasSprite(ResourceLocation atlasLocation, SpriteContents contents) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
    }

    public ResourceLocation atlasLocation() { return atlasLocation; }

    public SpriteContents contents() { return contents; }

    /**
     * Fixed: every sprite spans uv 0 to 1 at origin 0, not its place in a stitched atlas.
     */
    public int getX() { return 0; }

    public int getY() { return 0; }

    public float getU0() { return 0; }

    public float getU1() { return 1; }

    public float getV0() { return 0; }

    public float getV1() { return 1; }

    public float getU(float f) { return f; }

    public float getV(float f) { return f; }

    @Override
    public String toString() { return "TextureAtlasSprite{name=" + contents.name() + ", atlas=" + atlasLocation + "}"; }
}
