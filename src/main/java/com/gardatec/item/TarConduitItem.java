package com.gardatec.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/** Block item of the tar-soaked log and planks, the blocks the tar travels along. */
public class TarConduitItem extends BlockItem {

    public TarConduitItem(Block block, Properties props) {
        super(block, props);
    }
}
