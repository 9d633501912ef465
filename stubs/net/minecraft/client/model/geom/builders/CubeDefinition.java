// Stand-in for Minecraft 1.21.1's CubeDefinition: one box of a part definition.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public record CubeDefinition(float x, float y, float z, float width, float height, float depth, int texU, int texV, boolean mirror) {
    public ModelPart.Cube bake(int texWidth, int texHeight) {
        return new ModelPart.Cube(x, y, z, x + width, y + height, z + depth, texU, texV, mirror);
    }
}
