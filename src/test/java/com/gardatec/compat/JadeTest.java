/*
 * Builds a small world on top of JeiTest.openFont and compares the text lines Jade shows for three
 * blocks: the scrying font, the reliquary and a tar antenna. The world method is the shared setup.
 * It names the reliquary, turns its anti-magnet ward on, places an antenna linked to the font and
 * returns the booted Host. The first test reads the full lines. The second test compares them with
 * the lines shown without server data, then removes the font and reads the reliquary again.
 */
package com.gardatec.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.block.ReliquaryBlockEntity;
import com.gardatec.block.TarAntennaBlockEntity;
import com.gardatec.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import snownee.jade.host.JadeHost;
import standin.Host;

/** Job 34: Jade's tooltips of the font, the reliquary and the antenna, from the server's data. */
class JadeTest {
    /**
     * RELIQUARY is the block above JeiTest.FURNACE, which is where openFont places the reliquary,
     * so the cast below finds a ReliquaryBlockEntity there; ANTENNA is a free spot that world
     * fills itself.
     */
    static final BlockPos RELIQUARY = JeiTest.FURNACE.above(), ANTENNA = new BlockPos(0, 1, -3);

    Host world() {
        Host host = Host.boot();
        JeiTest.openFont(host, false, new ItemStack(Items.OAK_PLANKS, 10));
        ReliquaryBlockEntity r = (ReliquaryBlockEntity) host.level.getBlockEntity(RELIQUARY);
        r.setCustomName("Smelter");
        // The ward is toggled once from its starting state, and the tooltip is then expected to
        // read "Anti-magnet ward: 3 blocks".
        r.toggleAntiMagnet();
        host.level.setBlock(ANTENNA, ModBlocks.TAR_ANTENNA.get().defaultBlockState(), 3);
        TarAntennaBlockEntity a = (TarAntennaBlockEntity) host.level.getBlockEntity(ANTENNA);
        a.setPriority(5);
        // Linking to FONT in the current dimension is what makes the antenna report "Tuned to 0,
        // 1, 0", the font's coordinates.
        a.setLink(GlobalPos.of(host.level.dimension(), JeiTest.FONT), null);
        host.tick();
        return host;
    }

    @Test
    void tooltipsOfFontReliquaryAntenna() {
        world();
        // openFont was called with no crafting table, so the last line reports its absence; the
        // chest and the bound furnace give one inventory and one machine.
        assertEquals(List.of("Spirit: 0 / 4000", "Battery: 0 / 1000 FE", "1 inventories, 1 machines", "No crafting table on the tar"),
                JadeHost.look(JeiTest.FONT).strings());
        List<String> reliquary = JadeHost.look(RELIQUARY).strings();
        assertEquals(4, reliquary.size(), reliquary.toString());
        assertEquals("Smelter", reliquary.get(0));
        // Only the prefix of the binding line is checked; the rest of that line is not compared.
        assertTrue(reliquary.get(1).startsWith("Bound to"));
        assertEquals(List.of("Tuned to 0, 1, 0", "Anti-magnet ward: 3 blocks"), reliquary.subList(2, 4));
        assertEquals(List.of("Mode: Commune", "Reach: 3 blocks", "Priority: +5", "Tuned to 0, 1, 0", "In range of the radio"),
                JadeHost.look(ANTENNA).strings());
    }

    @Test
    void linesWithoutServerDataOrRadio() {
        Host host = world();
        assertEquals(List.of(), JadeHost.lookWithoutServerData(JeiTest.FONT).strings());
        assertEquals(2, JadeHost.lookWithoutServerData(RELIQUARY).size(), "name and face come from the client");
        assertEquals(List.of("Mode: Commune", "Reach: 3 blocks"), JadeHost.lookWithoutServerData(ANTENNA).strings());
        // Replacing the font with air leaves the reliquary tuned to a position with no radio, so
        // its lines must report "Radio not found".
        host.level.setBlock(JeiTest.FONT, Blocks.AIR.defaultBlockState(), 3);
        assertTrue(JadeHost.look(RELIQUARY).strings().contains("Radio not found"));
    }
}
