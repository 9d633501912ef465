// Stand-in for Minecraft 1.21.1's SkullModelBase: a head model posed by mouth and rotation.
package net.minecraft.client.model;

import net.minecraft.client.renderer.RenderType;

public abstract class SkullModelBase extends Model {
    public SkullModelBase() { super(RenderType::entityTranslucent); }

    public abstract void setupAnim(float mouthAnimation, float yRot, float xRot);
}
