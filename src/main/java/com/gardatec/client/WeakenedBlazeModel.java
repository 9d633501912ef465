package com.gardatec.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.gardatec.Gardatec;
import com.gardatec.entity.WeakenedBlaze;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

/**
 * The Weakened Blaze: a head, six orbiting rods (two of them cracked, with a
 * separate floating tip), a glowing core, four flames below the body, a chip
 * floating beside the head and three orbiting shards.
 *
 * All motion is driven by {@code ageInTicks}; the only per-frame state is
 * {@code coreGlow} and {@code flameGlow}, which feed both the animation and the
 * tint used when rendering.
 */
public class WeakenedBlazeModel extends HierarchicalModel<WeakenedBlaze> {

	public static final ModelLayerLocation LAYER =
			new ModelLayerLocation(Gardatec.id("weakened_blaze"), "main");

	private static final float TAU = (float) (Math.PI * 2);
	private static final float DEG = (float) (Math.PI / 180);

	private static final int RODS = 6;
	private static final int HIGH_RODS = 3;
	private static final int FLAMES = 4;
	private static final int BITS = 3;

	// Rods 1 and 4 are cracked: shorter, with a separate tip part.
	private static boolean cracked(int rod) {
		// Each band of three gets one cracked rod (k = 1 in both bands), and tipPose tilts tip 1
		// and tip 4 to opposite sides.
		return rod == 1 || rod == 4;
	}

	private final ModelPart root;
	private final ModelPart head, chip, core;
	private final ModelPart[] rods = new ModelPart[RODS];
	private final ModelPart[] tips = new ModelPart[RODS]; // null for whole rods
	private final ModelPart[] flames = new ModelPart[FLAMES];
	private final ModelPart[] bits = new ModelPart[BITS];

	// Scratch space for rodPose/tipPose, reused every frame and every entity.
	private final float[] pose = new float[5]; // x y z xRot zRot
	private final float[] tipOut = new float[5];
	/**
	 * setupAnim writes this and the glow fields, and renderToBuffer reads them, so each render
	 * must follow the setupAnim call for the same entity.
	 */
	private final boolean[] flameOn = new boolean[FLAMES];

	private float coreGlow = 1f;       // 0.2..1.0, drives core tint and scale
	private float flameGlow = 1f;      // flame tint/size driver, raised while on fire

	public WeakenedBlazeModel(final ModelPart root) {
		this.root = root;
		this.head = root.getChild("head");
		this.chip = root.getChild("chip");
		this.core = root.getChild("core");
		for (int i = 0; i < RODS; i++) {
			// Part names must match those created in createBodyLayer; tip parts exist only for
			// cracked rods.
			rods[i] = root.getChild("rod" + i);
			tips[i] = cracked(i) ? root.getChild("tip" + i) : null;
		}
		for (int i = 0; i < FLAMES; i++) flames[i] = root.getChild("wisp" + i);
		for (int i = 0; i < BITS; i++) bits[i] = root.getChild("shard" + i);
	}

	public static LayerDefinition createBodyLayer() {
		final MeshDefinition mesh = new MeshDefinition();
		final PartDefinition root = mesh.getRoot();

		root.addOrReplaceChild("head", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-3.5f, -3.5f, -3.5f, 7f, 7f, 7f),
				PartPose.offset(0f, 0.8f, 0f));

		root.addOrReplaceChild("chip", CubeListBuilder.create()
				.texOffs(28, 0).addBox(-1.5f, -1.5f, -1.5f, 3f, 3f, 3f),
				PartPose.offset(4.8f, -4.2f, 2f));

		root.addOrReplaceChild("core", CubeListBuilder.create()
				.texOffs(40, 0).addBox(-2f, -2f, -2f, 4f, 4f, 4f),
				PartPose.offset(0f, 10.5f, 0f));

		// Whole rods are 2x8x2, cracked ones 2x5x2 with a separate 2x3x2 tip.
		// All are created at their animated pose for t = 0.
		final float[] p = new float[5];
		for (int i = 0; i < RODS; i++) {
			// Baking the t = 0 pose keeps the default pose in step with the first animated frame.
			rodPose(i, 0f, p);
			final CubeListBuilder rod = cracked(i)
					? CubeListBuilder.create().texOffs(8, 16).addBox(-1f, 0f, -1f, 2f, 5f, 2f)
					: CubeListBuilder.create().texOffs(0, 16).addBox(-1f, 0f, -1f, 2f, 8f, 2f);
			root.addOrReplaceChild("rod" + i, rod,
					PartPose.offsetAndRotation(p[0], p[1], p[2], p[3], 0f, p[4]));
			if (cracked(i)) {
				final float[] t = new float[5];
				tipPose(p, i, 0f, t);
				root.addOrReplaceChild("tip" + i, CubeListBuilder.create()
						.texOffs(32, 16).addBox(-1f, 0f, -1f, 2f, 3f, 2f),
						PartPose.offsetAndRotation(t[0], t[1], t[2], t[3], 0f, t[4]));
			}
		}

		for (int i = 0; i < FLAMES; i++) {
			final float a = i * TAU / FLAMES;
			root.addOrReplaceChild("wisp" + i, CubeListBuilder.create()
					.texOffs(16, 16).addBox(-1f, -4f, -1f, 2f, 4f, 2f),
					PartPose.offset(Mth.cos(a) * 3f, 13f, Mth.sin(a) * 3f));
		}

		for (int i = 0; i < BITS; i++) {
			root.addOrReplaceChild("shard" + i, CubeListBuilder.create()
					.texOffs(24, 16).addBox(-1f, -1f, -1f, 2f, 2f, 2f),
					PartPose.offset(8.5f + i * 1.2f, 1f + i * 4f, 0f));
		}

		return LayerDefinition.create(mesh, 64, 32);
	}

	/**
	 * Pose of rod {@code i} at time {@code t}: the first three orbit high on one
	 * ellipse, the other three lower on another, each band turning at its own
	 * uneven rate, with a small bob and wobble. Cracked rods lean further out.
	 */
	private static void rodPose(final int i, final float t, final float[] out) {
		final int k = i % HIGH_RODS;
		final float lean = cracked(i) ? 0.32f : 0.12f;
		float c, s;
		if (i < HIGH_RODS) {
			// The turn rate 0.2 + 0.081·cos(0.09t) never drops below 0.119, so the high band
			// always turns the same way, just unevenly. k·TAU/3 spaces the rods 120° apart.
			final float a = -(0.2f * t + 0.9f * Mth.sin(0.09f * t)) + k * TAU / HIGH_RODS;
			c = Mth.cos(a); s = Mth.sin(a);
			out[0] = 1.5f + c * 9f; out[2] = -1f + s * 6.5f;
			out[1] = -2f + s * 2.2f + Mth.cos((2 * i + t) * 0.25f);
		} else {
			// Here the rate 0.075 + 0.049·cos(0.07t + 1.7) stays at or above 0.026, so the low
			// band turns steadily, opposite to the high band.
			final float a = 45f * DEG + 0.075f * t + 0.7f * Mth.sin(0.07f * t + 1.7f) + k * TAU / HIGH_RODS;
			c = Mth.cos(a); s = Mth.sin(a);
			out[0] = -1f + c * 5.5f; out[2] = 1f + s * 7f;
			out[1] = 3.5f - s * 1.8f + Mth.cos((2 * i + t) * 0.25f);
		}
		final float wobble = 0.05f * Mth.sin(t * 0.3f + i);
		// The tilt follows the orbit angle. At a = 0 (c = 1, s = 0), a whole rod gets xRot 0 and
		// zRot −0.12, plus wobble.
		out[3] = s * lean + wobble;
		out[4] = -c * lean + wobble;
	}

	/**
	 * Pose of a cracked rod's tip: placed along the rod's axis past its 5-unit
	 * length plus a varying gap, with an extra sway in xRot and a fixed
	 * sideways tilt in zRot.
	 */
	private static void tipPose(final float[] rod, final int i, final float t, final float[] out) {
		// The gap spans 0.4 to 2.0, so len is 5.4 to 7.0 and the tip never touches the 5-unit rod.
		final float gap = 1.2f + 0.8f * Mth.sin(t * 0.17f + i);
		final float len = 5f + gap;
		final float xRot = rod[3] + 0.25f * Mth.sin(t * 0.13f + i);
		final float zRot = rod[4] + (i % 2 == 0 ? 0.45f : -0.45f);
		// (−cos x·sin z, cos x·cos z, sin x) is a unit vector along the rod's rotated axis. With
		// both angles at 0, the tip sits len straight below the rod origin.
		final float cx = Mth.cos(rod[3]);
		out[0] = rod[0] - len * cx * Mth.sin(rod[4]);
		out[1] = rod[1] + len * cx * Mth.cos(rod[4]);
		out[2] = rod[2] + len * Mth.sin(rod[3]);
		out[3] = xRot; out[4] = zRot;
	}

	public ModelPart root() {
		return root;
	}

	@Override
	public void setupAnim(final WeakenedBlaze entity, final float limbSwing, final float limbSwingAmount,
			final float ageInTicks, final float netHeadYaw, final float headPitch) {
		// For non-negative ids this shifts each entity's phase by 0 to 399 ticks; id 11 gives 407
		// % 400 = 7.
		final float t = ageInTicks + (entity.getId() * 37 % 400); // de-sync stacked copies

		// Glow levels flicker from products of unrelated sines.
		coreGlow = Mth.clamp(0.62f + 0.45f * Mth.sin(t * 0.83f) * Mth.sin(t * 1.91f + 1.3f)
				+ 0.12f * Mth.sin(t * 5.3f), 0.2f, 1f);
		// Unclamped, coreGlow spans about 0.05 to 1.19 and this about −0.05 to 1.25, so both
		// clamps take effect at the peaks.
		flameGlow = Mth.clamp(0.6f + 0.5f * Mth.sin(t * 0.61f) * Mth.sin(t * 1.37f + 0.8f)
				+ 0.15f * Mth.sin(t * 3.1f), 0f, 1f);
		if (entity.isOnFire()) flameGlow = Math.max(flameGlow, 0.9f); // burning keeps the flames bright

		for (int i = 0; i < RODS; i++) {
			rodPose(i, t, pose);
			final ModelPart rod = rods[i];
			rod.setPos(pose[0], pose[1], pose[2]);
			rod.xRot = pose[3]; rod.zRot = pose[4];
			final ModelPart tip = tips[i];
			if (tip != null) {
				tipPose(pose, i, t, tipOut);
				tip.setPos(tipOut[0], tipOut[1], tipOut[2]);
				tip.xRot = tipOut[3]; tip.zRot = tipOut[4];
			}
		}

		head.yRot = netHeadYaw * DEG;
		// Slight constant tilt plus a slow sway and bob.
		head.xRot = headPitch * DEG + 0.12f;
		head.zRot = 0.14f + 0.05f * Mth.sin(t * 0.07f);
		head.y = 0.8f + Mth.sin(t * 0.1f) * 0.7f;

		chip.setPos(4.8f + Mth.sin(t * 0.13f) * 0.6f,
				-4.2f + Mth.sin(t * 0.09f + 1.0f) * 0.8f,
				2.0f + Mth.cos(t * 0.11f) * 0.6f);
		chip.xRot = t * 0.04f; chip.yRot = t * 0.06f; chip.zRot = 0.5f;

		core.y = 10.5f + Mth.sin(t * 0.12f) * 0.8f;
		core.yRot = t * 0.05f;
		core.xRot = 0.4f * Mth.sin(t * 0.09f);
		// With coreGlow between 0.2 and 1, the core scales between 0.84 and 1.0.
		final float coreScale = 0.8f + 0.2f * coreGlow;
		core.xScale = coreScale; core.yScale = coreScale; core.zScale = coreScale;

		// Each flame rises from y 15 to y 10 over its life while circling inward,
		// growing and shrinking again.
		for (int i = 0; i < FLAMES; i++) {
			// This sawtooth from 0 to 1 repeats about every 22 ticks (1 / 0.045). Flames are a
			// quarter cycle apart, and odd ones are shifted a further 0.07.
			final float life = Mth.frac(t * 0.045f + i * 0.25f + (i % 2) * 0.07f);
			final float ang = i * TAU / FLAMES + t * 0.03f;
			final float spread = 3f * (1f - 0.4f * life);
			// Size is zero at each flame's birth and death and peaks mid-life at 0.3 to 1.2,
			// depending on flameGlow.
			final float size = Mth.sin((float) Math.PI * life) * (0.3f + 0.9f * flameGlow);
			final ModelPart flame = flames[i];
			flame.setPos(Mth.cos(ang) * spread, 15f - 5f * life, Mth.sin(ang) * spread);
			// The 0.08 floor keeps the scale non-zero; flameOn hides flames that small anyway.
			flame.yScale = Math.max(0.08f, size * 1.3f);
			final float girth = 0.55f + 0.45f * Math.min(size, 1f);
			flame.xScale = girth; flame.zScale = girth;
			flameOn[i] = size > 0.08f; // flames that are too small are not drawn
		}

		// The shards orbit in alternating directions at different radii and heights,
		// spinning on their own axes.
		for (int i = 0; i < BITS; i++) {
			final float a = t * 0.035f * (i % 2 == 0 ? 1f : -1f) + i * 2.1f;
			final ModelPart bit = bits[i];
			// Radii 8.5, 9.7 and 10.9 and base heights 1, 5 and 9 match the offsets baked in
			// createBodyLayer.
			bit.setPos(Mth.cos(a) * (8.5f + i * 1.2f),
					1.0f + i * 4.0f + Mth.sin(t * 0.07f + i * 2.0f) * 1.5f,
					Mth.sin(a) * (8.5f + i * 1.2f));
			bit.xRot = t * 0.05f * (i + 1);
			bit.zRot = t * 0.03f * (i + 2);
		}
	}

	@Override
	public void renderToBuffer(final PoseStack poseStack, final VertexConsumer buffer, final int packedLight,
			final int packedOverlay, final int color) {
		// The body renders with normal light; the core and flames are then drawn
		// separately at full brightness, tinted by their glow levels.
		core.visible = false;
		for (final ModelPart flame : flames) flame.visible = false;
		// The core and flames are hidden so root.render skips them; they are drawn once below with
		// their own light and tint.
		root.render(poseStack, buffer, packedLight, packedOverlay, color);

		// core.render draws nothing while the part is hidden.
		core.visible = true;
		// 0xF000F0 packs light level 15 for both block and sky light. The core's grey tint ranges
		// from 112 to 255.
		core.render(poseStack, buffer, 0xF000F0, packedOverlay,
				FastColor.ARGB32.multiply(color, grey(0.3f + 0.7f * coreGlow)));
		// One tint serves all flames; flameGlow 0 gives grey 127 and flameGlow 1 gives 255.
		final int flameTint = FastColor.ARGB32.multiply(color, grey(0.5f + 0.5f * flameGlow));
		for (int i = 0; i < FLAMES; i++) {
			// Flame visibility stays as set here until the next render hides the flames again
			// before root.render.
			flames[i].visible = flameOn[i];
			flames[i].render(poseStack, buffer, 0xF000F0, packedOverlay, flameTint);
		}
	}

	private static int grey(final float level) {
		// The cast truncates, so 0.5 gives 127; the clamp handles levels outside 0 to 1.
		final int v = Mth.clamp((int) (level * 255f), 0, 255);
		return FastColor.ARGB32.color(255, v, v, v);
	}
}
