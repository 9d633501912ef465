// Stand-in for Ponder's TagBuilder: the title, description and icon of an index tag.
package net.createmod.ponder.api.registration;

import net.minecraft.world.level.ItemLike;

public interface TagBuilder {
    TagBuilder title(String title);

    TagBuilder description(String description);

    TagBuilder addToIndex();

    TagBuilder item(ItemLike item, boolean useAsIcon, boolean useAsMainItem);

    default TagBuilder item(ItemLike item) {
        return item(item, true, true);
    }

    void register();
}
