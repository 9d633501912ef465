// Stand-in for Minecraft 1.21.1's TextureAtlas: sprites by id, read from assets/<ns>/textures/<path>.png on the classpath when present, else a blank 16x16.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    public static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new ConcurrentHashMap<>();

    public TextureAtlas(ResourceLocation location) { this.location = location; }

    public ResourceLocation location() { return location; }

    public TextureAtlasSprite getSprite(ResourceLocation id) {
        if (id == null) id = MISSING;
        // Sprites load lazily per id; the game stitches them up front and answers its missing
        // sprite for unknown ids.
        return sprites.computeIfAbsent(id, this::load);
    }

    /** Whether a texture for this id is on the classpath. */
    public static boolean exists(ResourceLocation id) {
        return TextureAtlas.class.getClassLoader().getResource(path(id)) != null;
    }

    private static String path(ResourceLocation id) {
        return "assets/" + id.getNamespace() + "/textures/" + id.getPath() + ".png";
    }

    private TextureAtlasSprite load(ResourceLocation id) {
        NativeImage image = null;
        try (InputStream in = TextureAtlas.class.getClassLoader().getResourceAsStream(path(id))) {
            if (in != null) image = NativeImage.read(in);
        } catch (Exception ignored) {
            // unreadable: blank below
        }
        // An absent or unreadable file gives a blank 16x16 sprite named MISSING, not the game's
        // checkered missing texture.
        if (image == null) {
            image = new NativeImage(16, 16, true);
            id = MISSING;
        } else if (image.getHeight() > image.getWidth()) {
            // animated strips: keep the first frame
            NativeImage frame = new NativeImage(image.getWidth(), image.getWidth(), false);
            for (int y = 0; y < frame.getHeight(); y++) {
                for (int x = 0; x < frame.getWidth(); x++) frame.setPixelRGBA(x, y, image.getPixelRGBA(x, y));
            }
            image = frame;
        }
        return new TextureAtlasSprite(location, new SpriteContents(id, image));
    }
}
