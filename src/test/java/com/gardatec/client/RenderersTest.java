/*
 * Checks in a booted world that the reliquary, shade and weakened blaze renderers run, and that
 * the machine highlight is drawn. A tick syncs server block entities to the client before each
 * client render. Draw calls are checked through the counter of single blocks rendered and the
 * number of ended buffer batches. The highlight is a static target that is shown and then cleared.
 */
package com.gardatec.client;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.block.ReliquaryBlockEntity;
import com.gardatec.block.ShadeBlockEntity;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 31: the reliquary candle, shade and weakened blaze renderers and the machine highlight run and draw. */
class RenderersTest {
    @Test
    void renderersDrawWhatTheBlocksAndEntitiesHold() {
        Host host = Host.boot();
        BlockPos reliquary = new BlockPos(0, 1, 0), shade = new BlockPos(3, 1, 0);
        host.level.setBlock(reliquary, ModBlocks.RELIQUARY.get().defaultBlockState(), 3);
        ((ReliquaryBlockEntity) host.level.getBlockEntity(reliquary)).unlockSlot();
        ((ReliquaryBlockEntity) host.level.getBlockEntity(reliquary)).unlockSlot();
        host.tick();
        var blocks = host.minecraft.getBlockRenderer();
        // The counter is cumulative, so only the difference across this one render is checked.
        int before = blocks.singleBlocksRendered;
        assertTrue(host.minecraft.renderBlockEntity(host.clientLevel.getBlockEntity(reliquary), 0.5f));
        assertEquals(3, blocks.singleBlocksRendered - before, "one candle per unlocked slot");

        host.level.setBlock(shade, ModBlocks.SHADE.get().defaultBlockState(), 3);
        // An empty shade still renders.
        assertTrue(host.minecraft.renderBlockEntity(host.clientLevel.getBlockEntity(shade), 0));
        ShadeBlockEntity held = (ShadeBlockEntity) host.level.getBlockEntity(shade);
        held.claim(1);
        held.hold(new ItemStack(Items.DIAMOND, 3));
        // The tick sends the claimed shade's held diamonds to the client, where shown() exposes
        // them to the renderer.
        host.tick();
        assertFalse(((ShadeBlockEntity) host.clientLevel.getBlockEntity(shade)).shown().isEmpty());
        assertTrue(host.minecraft.renderBlockEntity(host.clientLevel.getBlockEntity(shade), 0));

        assertTrue(host.minecraft.renderEntity(ModEntities.WEAKENED_BLAZE.get().create(host.clientLevel), 0.5f));

        var buffers = host.minecraft.renderBuffers().bufferSource();
        int batches = buffers.batchesEnded;
        host.minecraft.renderLevel(0);
        // With no highlight target, a level render ends no extra batch.
        assertEquals(batches, buffers.batchesEnded);
        MachineHighlight.show(reliquary);
        assertEquals(reliquary, MachineHighlight.target());
        host.minecraft.renderLevel(0);
        assertEquals(batches + 1, buffers.batchesEnded, "the highlight box is drawn once a frame");
        // Clears the static target so it does not carry over into other tests.
        MachineHighlight.clear();
    }
}
