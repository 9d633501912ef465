// Stand-in for NeoForge 21.1's BlockEntityTypeAddBlocksEvent: lets mods add valid blocks to existing block entity types.
package net.neoforged.neoforge.event;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BlockEntityTypeAddBlocksEvent extends Event implements IModBusEvent {
    public void modify(BlockEntityType<?> blockEntityType, Block... blocks) {
        // BlockEntityType.getValidBlocks() is the type's own (mutable) set.
        for (Block block : blocks) blockEntityType.getValidBlocks().add(block);
    }
}
