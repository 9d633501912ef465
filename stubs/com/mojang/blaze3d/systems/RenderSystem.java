// Stand-in for Blaze3D's RenderSystem: render state calls accepted; the fog settings are kept so a caller can read them.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.shaders.FogShape;

import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static float fogStart;
    private static float fogEnd = 1.0f;
    private static FogShape fogShape = FogShape.SPHERE;
    private static final float[] shaderColor = {1, 1, 1, 1};

    private RenderSystem() {}

    public static void setShaderFogStart(float start) { fogStart = start; }

    public static void setShaderFogEnd(float end) { fogEnd = end; }

    public static void setShaderFogShape(FogShape shape) { fogShape = shape; }

    public static float getShaderFogStart() { return fogStart; }

    public static float getShaderFogEnd() { return fogEnd; }

    public static FogShape getShaderFogShape() { return fogShape; }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    public static float[] getShaderColor() { return shaderColor; }

    /**
     * Texture, blend, depth, cull and line-width calls do nothing in this stub, unlike Blaze3D,
     * which changes the GL state.
     */
    public static void setShaderTexture(int unit, ResourceLocation texture) {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void enableDepthTest() {}

    public static void disableDepthTest() {}

    public static void depthMask(boolean mask) {}

    public static void enableCull() {}

    public static void disableCull() {}

    public static void lineWidth(float width) {}
}
