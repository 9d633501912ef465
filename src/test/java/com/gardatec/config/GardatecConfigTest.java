/*
 * Checks that both config specs are the ones registered with the mod container, and that changing
 * them changes the mod's behaviour. A font is placed and found hungry under the default server
 * values. Loading a value map then turns spirit costs off and sets an out-of-range radio reach.
 * Opening the font screen and clicking its ± button steps the client pool view and saves the
 * client file once. The finally block resets both specs so later tests see default values.
 */
package com.gardatec.config;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.network.TarNetwork;
import com.gardatec.registry.ModItems;

import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 30: the client and server configs are registered, read from their files and drive the mod. */
class GardatecConfigTest {
    @Test
    void configsRegisteredLoadedAndApplied() {
        Host host = Host.boot();
        try {
            assertSame(GardatecConfig.CLIENT_SPEC, host.container.getConfig(ModConfig.Type.CLIENT).orElseThrow());
            assertSame(GardatecConfig.SERVER_SPEC, host.container.getConfig(ModConfig.Type.SERVER).orElseThrow());
            BlockPos font = new BlockPos(3, 1, 2);
            // The player is moved near the target before the font item is used on the stone's top
            // face.
            host.player.setPos(3.5, 1, 0.5);
            host.level.setBlock(font.below(), Blocks.STONE.defaultBlockState(), 3);
            // Using the font item on the stone's top face places the font one block up, at font.
            host.use(font.below(), Direction.UP, new ItemStack(ModItems.SCRYING_FONT.get()));
            host.tick();
            ScryingFontBlockEntity radio = (ScryingFontBlockEntity) host.level.getBlockEntity(font);
            // Under the default server config, spirit costs are on, so the new font reports
            // hungry.
            assertTrue(radio.hungry());

            // Server file values: out-of-range numbers are clamped, spirit costs can be turned off.
            GardatecConfig.SERVER_SPEC.load(Map.of("spirit.spiritCosts", "false", "network.radioReach", 40));
            assertFalse(radio.hungry());
            assertEquals(16, TarNetwork.reach());

            // Client: the font screen's pool-view button steps the client config and saves it.
            host.use(font, Direction.UP, ItemStack.EMPTY);
            host.tick();
            Screen screen = host.minecraft.screen;
            // The pool-view button is found by its "±" label among the screen's widgets rather
            // than by its position.
            AbstractWidget view = screen.children().stream().filter(w -> w instanceof AbstractWidget a
                    && a.getMessage().getString().equals("±")).map(w -> (AbstractWidget) w).findFirst().orElseThrow();
            // The save count is read before the click, so exactly one save can be asserted
            // afterwards.
            int saves = GardatecConfig.CLIENT_SPEC.saveCount();
            // The click lands 6 pixels inside the button's top-left corner.
            screen.mouseClicked(view.getX() + 6, view.getY() + 6, 0);
            screen.mouseReleased(view.getX() + 6, view.getY() + 6, 0);
            assertEquals(GardatecConfig.PoolView.ITEMS, GardatecConfig.CLIENT.poolView.get());
            assertEquals(saves + 1, GardatecConfig.CLIENT_SPEC.saveCount());
        } finally {
            GardatecConfig.SERVER_SPEC.reset();
            GardatecConfig.CLIENT_SPEC.reset();
        }
    }
}
