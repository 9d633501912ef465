/*
 * Draws the weakened blaze with its model, one texture and a 0.45 shadow radius, and holds the
 * body at block light 13 wherever it stands; the model itself draws the core and flames at full
 * brightness.
 */
package com.gardatec.client;

import com.gardatec.Gardatec;
import com.gardatec.entity.WeakenedBlaze;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class WeakenedBlazeRenderer extends MobRenderer<WeakenedBlaze, WeakenedBlazeModel> {

	private static final ResourceLocation TEXTURE =
			Gardatec.id("textures/entity/weakened_blaze.png");
	// Fixed block light level for the body.
	private static final int BODY_LIGHT = 13;

	public WeakenedBlazeRenderer(final EntityRendererProvider.Context context) {
		super(context, new WeakenedBlazeModel(context.bakeLayer(WeakenedBlazeModel.LAYER)), 0.45f);
	}

	@Override
	protected int getBlockLightLevel(final WeakenedBlaze entity, final BlockPos blockPos) {
		// blockPos is ignored, so the body keeps light 13 even in dark places.
		return BODY_LIGHT;
	}

	@Override
	public ResourceLocation getTextureLocation(final WeakenedBlaze entity) {
		return TEXTURE;
	}

}
