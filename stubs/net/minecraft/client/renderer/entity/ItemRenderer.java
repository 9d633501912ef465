// Stand-in for Minecraft 1.21.1's ItemRenderer: item rendering does nothing; getModel gives a model whose particle icon is the item's (or its block's) texture when on the classpath.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private final TextureAtlas blocks;

    public ItemRenderer(TextureAtlas blocks) { this.blocks = blocks; }

    /**
     * Draws nothing; the game renders the item model here.
     */
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                             MultiBufferSource buffers, @Nullable Level level, int seed) {}

    public void renderStatic(@Nullable LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                             PoseStack pose, MultiBufferSource buffers, @Nullable Level level, int light, int overlay, int seed) {}

    public BakedModel getModel(ItemStack stack, @Nullable Level level, @Nullable LivingEntity entity, int seed) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        ResourceLocation item = id.withPrefix("item/");
        ResourceLocation block = id.withPrefix("block/");
        ResourceLocation texture = TextureAtlas.exists(item) || !TextureAtlas.exists(block) ? item : block;
        // Only a particle icon from item/ or else block/ textures, not the game's baked model with
        // overrides.
        return () -> blocks.getSprite(texture);
    }
}
