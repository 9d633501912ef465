// Stand-in for Blaze3D's VertexFormatElement: named vertex attributes (position, colour, uvs, normal).
package com.mojang.blaze3d.vertex;

/**
 * This stub leaves out the index, component type and usage that Blaze3D's elements carry.
 */
public record VertexFormatElement(int id, String name, int count) {
    public static final VertexFormatElement POSITION = new VertexFormatElement(0, "Position", 3);
    public static final VertexFormatElement COLOR = new VertexFormatElement(1, "Color", 4);
    public static final VertexFormatElement UV0 = new VertexFormatElement(2, "UV0", 2);
    public static final VertexFormatElement UV1 = new VertexFormatElement(3, "UV1", 2);
    public static final VertexFormatElement UV2 = new VertexFormatElement(4, "UV2", 2);
    public static final VertexFormatElement NORMAL = new VertexFormatElement(5, "Normal", 3);
    public static final VertexFormatElement UV = UV0;
}
