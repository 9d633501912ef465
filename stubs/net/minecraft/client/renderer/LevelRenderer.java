// Stand-in for Minecraft 1.21.1's LevelRenderer: the static line-box helper, which emits the box's twelve edges.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    public static void renderLineBox(PoseStack pose, VertexConsumer consumer, AABB box, float r, float g, float b, float a) {
        renderLineBox(pose, consumer, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ, r, g, b, a);
    }

    public static void renderLineBox(PoseStack pose, VertexConsumer consumer, double x0, double y0, double z0,
                                     double x1, double y1, double z1, float r, float g, float b, float a) {
        double[][] c = {{x0, y0, z0}, {x1, y1, z1}};
        int[][] edges = {{0, 0, 0, 1, 0, 0}, {0, 0, 0, 0, 1, 0}, {0, 0, 0, 0, 0, 1}, {1, 0, 0, 1, 1, 0}, {1, 0, 0, 1, 0, 1},
                {0, 1, 0, 1, 1, 0}, {0, 1, 0, 0, 1, 1}, {0, 0, 1, 1, 0, 1}, {0, 0, 1, 0, 1, 1}, {1, 1, 0, 1, 1, 1},
                {1, 0, 1, 1, 1, 1}, {0, 1, 1, 1, 1, 1}};
        PoseStack.Pose last = pose.last();
        for (int[] e : edges) {
            float nx = e[3] - e[0], ny = e[4] - e[1], nz = e[5] - e[2];
            consumer.addVertex(last, (float) c[e[0]][0], (float) c[e[1]][1], (float) c[e[2]][2])
                    .setColor(r, g, b, a).setNormal(last, nx, ny, nz);
            consumer.addVertex(last, (float) c[e[3]][0], (float) c[e[4]][1], (float) c[e[5]][2])
                    .setColor(r, g, b, a).setNormal(last, nx, ny, nz);
        }
    }
}
