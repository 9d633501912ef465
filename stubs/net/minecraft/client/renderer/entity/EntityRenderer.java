// Stand-in for Minecraft 1.21.1's EntityRenderer: texture and light queries; rendering does nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float shadowRadius;
    protected float shadowStrength = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public abstract ResourceLocation getTextureLocation(T entity);

    protected int getBlockLightLevel(T entity, BlockPos pos) { return entity.isOnFire() ? 15 : 0; }

    protected int getSkyLightLevel(T entity, BlockPos pos) { return 15; }

    /** The packed light the entity is drawn with: block light in the low half, sky light in the high half. */
    public final int getPackedLightCoords(T entity, float partialTick) {
        BlockPos pos = entity.blockPosition();
        return getBlockLightLevel(entity, pos) << 4 | getSkyLightLevel(entity, pos) << 20;
    }

    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {}

    public float getShadowRadius() { return shadowRadius; }
}
