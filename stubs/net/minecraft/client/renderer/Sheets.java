// Stand-in for Minecraft 1.21.1's Sheets: the atlas-sheet render types (shared instances).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

public final class Sheets {
    private static RenderType sheet(String name) {
        // Default state and no texture: only the name tells sheets apart, unlike Minecraft's,
        // which bind an atlas texture.
        return RenderType.create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256,
                RenderType.CompositeState.builder().createCompositeState(true));
    }

    private static final RenderType SOLID = sheet("entity_solid[block_atlas]");
    private static final RenderType CUTOUT = sheet("entity_cutout[block_atlas]");
    private static final RenderType TRANSLUCENT_CULL = sheet("item_entity_translucent_cull[block_atlas]");
    private static final RenderType TRANSLUCENT_ITEM = sheet("item_entity_translucent_cull[item_sheet]");

    private Sheets() {}

    public static RenderType solidBlockSheet() { return SOLID; }

    public static RenderType cutoutBlockSheet() { return CUTOUT; }

    public static RenderType translucentCullBlockSheet() { return TRANSLUCENT_CULL; }

    public static RenderType translucentItemSheet() { return TRANSLUCENT_ITEM; }
}
