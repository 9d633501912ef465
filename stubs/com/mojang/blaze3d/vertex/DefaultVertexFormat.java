// Stand-in for Blaze3D's DefaultVertexFormat: the vanilla vertex format constants.
package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * This stub declares only some of the vanilla formats; Blaze3D's class has more, such as the
 * particle format.
 */
public final class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat("block", List.of(VertexFormatElement.POSITION, VertexFormatElement.COLOR, VertexFormatElement.UV0, VertexFormatElement.UV2, VertexFormatElement.NORMAL));
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity", List.of(VertexFormatElement.POSITION, VertexFormatElement.COLOR, VertexFormatElement.UV0, VertexFormatElement.UV1, VertexFormatElement.UV2, VertexFormatElement.NORMAL));
    public static final VertexFormat POSITION = new VertexFormat("position", List.of(VertexFormatElement.POSITION));
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color", List.of(VertexFormatElement.POSITION, VertexFormatElement.COLOR));
    public static final VertexFormat POSITION_TEX = new VertexFormat("position_tex", List.of(VertexFormatElement.POSITION, VertexFormatElement.UV0));
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color", List.of(VertexFormatElement.POSITION, VertexFormatElement.UV0, VertexFormatElement.COLOR));
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal", List.of(VertexFormatElement.POSITION, VertexFormatElement.COLOR, VertexFormatElement.NORMAL));

    private DefaultVertexFormat() {}
}
