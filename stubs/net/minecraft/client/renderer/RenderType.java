// Stand-in for Minecraft 1.21.1's RenderType: named render layers (shared instances per kind), built from state shards; drawing nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }

    public int bufferSize() { return bufferSize; }

    private static RenderType simple(String name, VertexFormat format) {
        // Every simple layer keeps the builder's defaults (no texture, no shader, no transparency,
        // no lightmap), unlike Minecraft, whose layers each set their own shader, texture and
        // transparency.
        return create(name, format, VertexFormat.Mode.QUADS, 1536, true, false, CompositeState.builder().createCompositeState(true));
    }

    private static final RenderType SOLID = simple("solid", DefaultVertexFormat.BLOCK);
    private static final RenderType CUTOUT_MIPPED = simple("cutout_mipped", DefaultVertexFormat.BLOCK);
    private static final RenderType CUTOUT = simple("cutout", DefaultVertexFormat.BLOCK);
    private static final RenderType TRANSLUCENT = simple("translucent", DefaultVertexFormat.BLOCK);
    /**
     * Built with default state, unlike Minecraft's lines layer, which sets the lines shader, line
     * width, view-offset layering and translucency.
     */
    private static final RenderType LINES = create("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, 256, false, false, CompositeState.builder().createCompositeState(false));
    private static final RenderType GLINT = simple("glint", DefaultVertexFormat.POSITION_TEX);
    private static final RenderType ENTITY_GLINT = simple("entity_glint", DefaultVertexFormat.POSITION_TEX);
    private static final Map<String, RenderType> BY_TEXTURE = new ConcurrentHashMap<>();

    public static RenderType solid() { return SOLID; }

    public static RenderType cutoutMipped() { return CUTOUT_MIPPED; }

    public static RenderType cutout() { return CUTOUT; }

    public static RenderType translucent() { return TRANSLUCENT; }

    public static RenderType lines() { return LINES; }

    public static RenderType glint() { return GLINT; }

    public static RenderType entityGlint() { return ENTITY_GLINT; }

    private static RenderType textured(String kind, ResourceLocation texture) {
        // The texture only names the layer, and the state keeps the builder's empty texture,
        // unlike Minecraft, which binds the texture.
        return BY_TEXTURE.computeIfAbsent(kind + "[" + texture + "]", n -> simple(n, DefaultVertexFormat.NEW_ENTITY));
    }

    public static RenderType entityTranslucent(ResourceLocation texture) { return textured("entity_translucent", texture); }

    /**
     * The outline flag is ignored, so both overloads give the same cached layer, unlike Minecraft,
     * which keeps a separate layer for each flag.
     */
    public static RenderType entityTranslucent(ResourceLocation texture, boolean outline) { return textured("entity_translucent", texture); }

    public static RenderType entityCutout(ResourceLocation texture) { return textured("entity_cutout", texture); }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return textured("entity_cutout_no_cull", texture); }

    public static RenderType entitySolid(ResourceLocation texture) { return textured("entity_solid", texture); }

    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) { return textured("item_entity_translucent_cull", texture); }

    public static RenderType entityTranslucentCull(ResourceLocation texture) { return textured("entity_translucent_cull", texture); }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                             boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                             CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            // The state's shards are never set up or cleared here, unlike Minecraft, whose
            // composite layer runs each shard's setup and clear in turn.
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
            this.state = state;
        }

        public CompositeState state() { return state; }
    }

    public static final class CompositeState {
        final RenderStateShard.EmptyTextureStateShard textureState;
        final RenderStateShard.ShaderStateShard shaderState;
        final RenderStateShard.TransparencyStateShard transparencyState;
        final RenderStateShard.DepthTestStateShard depthTestState;
        final RenderStateShard.CullStateShard cullState;
        final RenderStateShard.LightmapStateShard lightmapState;
        final RenderStateShard.OverlayStateShard overlayState;
        final RenderStateShard.LayeringStateShard layeringState;
        final RenderStateShard.OutputStateShard outputState;
        final RenderStateShard.WriteMaskStateShard writeMaskState;
        final RenderStateShard.LineStateShard lineState;
        final boolean outline;

        CompositeState(CompositeStateBuilder b, boolean outline) {
            this.textureState = b.textureState;
            this.shaderState = b.shaderState;
            this.transparencyState = b.transparencyState;
            this.depthTestState = b.depthTestState;
            this.cullState = b.cullState;
            this.lightmapState = b.lightmapState;
            this.overlayState = b.overlayState;
            this.layeringState = b.layeringState;
            this.outputState = b.outputState;
            this.writeMaskState = b.writeMaskState;
            this.lineState = b.lineState;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {
            private RenderStateShard.EmptyTextureStateShard textureState = RenderStateShard.NO_TEXTURE;
            private RenderStateShard.ShaderStateShard shaderState = RenderStateShard.NO_SHADER;
            private RenderStateShard.TransparencyStateShard transparencyState = RenderStateShard.NO_TRANSPARENCY;
            private RenderStateShard.DepthTestStateShard depthTestState = RenderStateShard.LEQUAL_DEPTH_TEST;
            private RenderStateShard.CullStateShard cullState = RenderStateShard.CULL;
            private RenderStateShard.LightmapStateShard lightmapState = RenderStateShard.NO_LIGHTMAP;
            private RenderStateShard.OverlayStateShard overlayState = RenderStateShard.NO_OVERLAY;
            private RenderStateShard.LayeringStateShard layeringState = RenderStateShard.NO_LAYERING;
            private RenderStateShard.OutputStateShard outputState = RenderStateShard.MAIN_TARGET;
            private RenderStateShard.WriteMaskStateShard writeMaskState = RenderStateShard.COLOR_DEPTH_WRITE;
            private RenderStateShard.LineStateShard lineState = RenderStateShard.DEFAULT_LINE;

            CompositeStateBuilder() {}

            public CompositeStateBuilder setTextureState(RenderStateShard.EmptyTextureStateShard s) { textureState = s; return this; }
            public CompositeStateBuilder setShaderState(RenderStateShard.ShaderStateShard s) { shaderState = s; return this; }
            public CompositeStateBuilder setTransparencyState(RenderStateShard.TransparencyStateShard s) { transparencyState = s; return this; }
            public CompositeStateBuilder setDepthTestState(RenderStateShard.DepthTestStateShard s) { depthTestState = s; return this; }
            public CompositeStateBuilder setCullState(RenderStateShard.CullStateShard s) { cullState = s; return this; }
            public CompositeStateBuilder setLightmapState(RenderStateShard.LightmapStateShard s) { lightmapState = s; return this; }
            public CompositeStateBuilder setOverlayState(RenderStateShard.OverlayStateShard s) { overlayState = s; return this; }
            public CompositeStateBuilder setLayeringState(RenderStateShard.LayeringStateShard s) { layeringState = s; return this; }
            public CompositeStateBuilder setOutputState(RenderStateShard.OutputStateShard s) { outputState = s; return this; }
            public CompositeStateBuilder setWriteMaskState(RenderStateShard.WriteMaskStateShard s) { writeMaskState = s; return this; }
            public CompositeStateBuilder setLineState(RenderStateShard.LineStateShard s) { lineState = s; return this; }

            public CompositeState createCompositeState(boolean outline) { return new CompositeState(this, outline); }
        }
    }
}
