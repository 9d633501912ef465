/*
 * Checks what the Ponder integration registers and runs each registered scene. The first test
 * counts schematics and the font's scenes and checks the component order of the "contracts" group.
 * It also checks the "gardatec" tag's flags, its icon item and that it covers every item with a
 * scene. It then runs every scene and matches the header and numbered texts to lang keys built
 * from the scene id. The second test runs the antenna_modes storyboard directly on a SceneRecorder
 * holding three antennas and reads back each antenna's mode.
 */
package com.gardatec.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.Gardatec;
import com.gardatec.block.TarAntennaBlock;
import com.gardatec.network.PoolAccess;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModItems;

import java.util.List;
import java.util.Set;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderSceneRegistry;
import net.createmod.ponder.foundation.PonderTagRegistry;
import net.createmod.ponder.foundation.SceneRecorder;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 35: Ponder's tag and scenes are registered, and each storyboard runs to its end with its lang texts. */
class PonderTest {
    @Test
    void tagAndScenesRegistered() {
        Host.boot();
        PonderSceneRegistry scenes = PonderIndex.getSceneAccess();
        assertEquals(10, scenes.schematics().size());
        assertEquals(List.of(ModItems.SCRIBING_LECTERN.getId(), ModItems.BLANK_CONTRACT.getId(), ModItems.SPIRIT_CONTRACT.getId(),
                ModItems.RELIQUARY.getId(), ModItems.SCRYING_FONT.getId()), scenes.componentsOf(Gardatec.id("contracts")));
        assertEquals(7, scenes.scenesFor(ModItems.SCRYING_FONT.getId()).size());
        PonderTagRegistry.Tag tag = PonderIndex.getTagAccess().get(Gardatec.id("gardatec"));
        assertTrue(tag.registered && tag.inIndex && tag.useAsIcon);
        assertEquals(ModItems.SCRYING_FONT.get(), tag.item);
        // Comparing the scene registry's component set with the tag's components as a set means
        // order and duplicates in the tag do not matter.
        assertEquals(scenes.components(), Set.copyOf(tag.components), "every item with a scene is in the tag");

        for (ResourceLocation id : scenes.schematics()) {
            SceneRecorder r = scenes.run(id);
            assertTrue(r.finished, id.toString());
            // The schematic id's path must equal the recorded scene id, since that id forms the
            // lang key prefix gardatec.ponder.<id>.
            assertEquals(id.getPath(), r.sceneId);
            String key = "gardatec.ponder." + r.sceneId;
            assertEquals(Language.getInstance().getOrDefault(key + ".header"), r.title);
            // Lang keys number the texts from 1, so recorded text i is compared with key
            // text_(i+1); the first text matches ".text_1".
            for (int i = 0; i < r.texts().size(); i++)
                assertEquals(Language.getInstance().getOrDefault(key + ".text_" + (i + 1)), r.texts().get(i));
        }
    }

    @Test
    void antennaModesSceneTurnsTheAntennas() {
        Host.boot();
        SceneRecorder r = new SceneRecorder();
        var antenna = ModBlocks.TAR_ANTENNA.get().defaultBlockState();
        // Three default-state antennas are placed at x 1, 2 and 3 before the storyboard runs, so
        // the scene has blocks to turn.
        for (int x = 1; x <= 3; x++) r.place(new BlockPos(x, 2, 2), antenna);
        // The antenna_modes entry is picked by schematic path among the antenna's scenes, and the
        // recorder is passed as both arguments of program.
        PonderIndex.getSceneAccess().scenesFor(ModItems.TAR_ANTENNA.getId()).stream()
                .filter(e -> e.schematic().getPath().equals("antenna_modes")).findFirst().orElseThrow()
                .storyBoard().program(r, r);
        // Read left to right, the antennas end in COMMUNE, SCRY and TITHE.
        assertEquals(PoolAccess.COMMUNE, r.blocks.get(new BlockPos(1, 2, 2)).getValue(TarAntennaBlock.MODE));
        assertEquals(PoolAccess.SCRY, r.blocks.get(new BlockPos(2, 2, 2)).getValue(TarAntennaBlock.MODE));
        assertEquals(PoolAccess.TITHE, r.blocks.get(new BlockPos(3, 2, 2)).getValue(TarAntennaBlock.MODE));
    }
}
