// Stand-in for Minecraft 1.21.1's RenderStateShard: named render state pieces; setting them up does nothing.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String name;
    protected final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() { setupState.run(); }

    public void clearRenderState() { clearState.run(); }

    @Override
    public String toString() { return name; }

    private static final Runnable NOTHING = () -> {};

    public static final ShaderStateShard NO_SHADER = new ShaderStateShard();
    public static final ShaderStateShard RENDERTYPE_LINES_SHADER = new ShaderStateShard();
    public static final ShaderStateShard RENDERTYPE_SOLID_SHADER = new ShaderStateShard();
    public static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = new ShaderStateShard();
    /**
     * Every shard constant here is built with do-nothing setup and clear actions, so
     * setupRenderState and clearRenderState change nothing, unlike Minecraft, where they switch
     * blending, culling, depth tests and the like.
     */
    public static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", NOTHING, NOTHING);
    public static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", NOTHING, NOTHING);
    public static final LayeringStateShard NO_LAYERING = new LayeringStateShard("no_layering", NOTHING, NOTHING);
    public static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering", NOTHING, NOTHING);
    public static final OutputStateShard MAIN_TARGET = new OutputStateShard("main_target", NOTHING, NOTHING);
    public static final OutputStateShard ITEM_ENTITY_TARGET = new OutputStateShard("item_entity_target", NOTHING, NOTHING);
    public static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
    public static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    public static final WriteMaskStateShard DEPTH_WRITE = new WriteMaskStateShard(false, true);
    public static final CullStateShard CULL = new CullStateShard(true);
    public static final CullStateShard NO_CULL = new CullStateShard(false);
    public static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always", 519);
    public static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=", 515);
    public static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
    public static final LightmapStateShard NO_LIGHTMAP = new LightmapStateShard(false);
    public static final OverlayStateShard OVERLAY = new OverlayStateShard(true);
    public static final OverlayStateShard NO_OVERLAY = new OverlayStateShard(false);
    public static final LineStateShard DEFAULT_LINE = new LineStateShard(OptionalDouble.of(1.0));
    public static final EmptyTextureStateShard NO_TEXTURE = new EmptyTextureStateShard();

    public static class BooleanStateShard extends RenderStateShard {
        protected final boolean enabled;

        public BooleanStateShard(String name, Runnable setup, Runnable clear, boolean enabled) {
            super(name, setup, clear);
            this.enabled = enabled;
        }

        @Override
        public String toString() { return name + "[" + enabled + "]"; }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard() { super("texture", NOTHING, NOTHING); }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final ResourceLocation texture;

        /**
         * Blur and mipmap are ignored and no texture is bound, unlike Minecraft, which binds this
         * texture with those filter settings.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            this.texture = texture;
        }

        public ResourceLocation texture() { return texture; }

        @Override
        public String toString() { return name + "[" + texture + "]"; }
    }

    public static class ShaderStateShard extends RenderStateShard {
        /**
         * Takes no shader and sets none, unlike Minecraft, which installs the given shader, so all
         * four shader constants behave alike.
         */
        public ShaderStateShard() { super("shader", NOTHING, NOTHING); }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        /**
         * Both flags are ignored, unlike Minecraft, which sets the color and depth write masks
         * from them.
         */
        public WriteMaskStateShard(boolean color, boolean depth) { super("write_mask_state", NOTHING, NOTHING); }
    }

    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) { super("cull", NOTHING, NOTHING, cull); }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String function, int glFunction) { super("depth_test", NOTHING, NOTHING); }
    }

    public static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean on) { super("lightmap", NOTHING, NOTHING, on); }
    }

    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean on) { super("overlay", NOTHING, NOTHING, on); }
    }

    public static class LineStateShard extends RenderStateShard {
        private final OptionalDouble width;

        public LineStateShard(OptionalDouble width) {
            super("line_width", NOTHING, NOTHING);
            this.width = width;
        }

        @Override
        public String toString() { return name + "[" + (width.isPresent() ? width.getAsDouble() : "window_scale") + "]"; }
    }
}
