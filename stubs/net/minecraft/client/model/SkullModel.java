// Stand-in for Minecraft 1.21.1's SkullModel: a root with a "head" part; the humanoid head layer is built here.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public class SkullModel extends SkullModelBase {
    private final ModelPart root;
    protected final ModelPart head;

    public SkullModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
    }

    public static MeshDefinition createHeadModel() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.ZERO);
        return mesh;
    }

    public static LayerDefinition createHumanoidHeadLayer() {
        MeshDefinition mesh = createHeadModel();
        PartDefinition head = mesh.getRoot().getChild("head");
        // The hat box matches the head box exactly; Minecraft's own humanoid head layer inflates
        // the hat by 0.25 with a CubeDeformation so it sits just outside the head.
        head.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    public static LayerDefinition createMobHeadLayer() {
        return LayerDefinition.create(createHeadModel(), 64, 32);
    }

    @Override
    public void setupAnim(float mouthAnimation, float yRot, float xRot) {
        head.yRot = yRot * ((float) Math.PI / 180F);
        head.xRot = xRot * ((float) Math.PI / 180F);
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        root.render(pose, buffer, light, overlay, color);
    }
}
