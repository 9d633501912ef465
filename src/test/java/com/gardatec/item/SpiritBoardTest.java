/*
 * Tests the spirit board, an item that opens a scrying font's menu and screen from a distance once
 * it has been tuned to that font. Each test places a font on a stone block, tunes the board by
 * sneak-using it on the font, and then right-clicks the air with it. The first test follows the
 * spirit the font pays over time until it can no longer pay and the screen closes. The second test
 * walks through each refusal in turn and then shows the board finding its font again by radio id
 * after the font is moved. Config values changed in a test are reset afterwards.
 */
package com.gardatec.item;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.client.ScryingFontScreen;
import com.gardatec.config.GardatecConfig;
import com.gardatec.menu.ScryingFontMenu;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 21: a tuned Spirit Board opens its font's screen from afar, paid in spirit. */
class SpiritBoardTest {
    /**
     * Where the font ends up, 40 blocks along x; the range settings below are compared against
     * this distance.
     */
    static final BlockPos FONT = new BlockPos(40, 1, 0);
    Host host;
    ItemStack board;

    @BeforeEach void boot() {
        host = Host.boot();
        board = new ItemStack(ModItems.SPIRIT_BOARD.get());
        // Solid ground for the font item to be placed on, so that the use below puts the font at
        // FONT.
        host.level.setBlock(FONT.below(), Blocks.STONE.defaultBlockState(), 3);
        host.use(FONT.below(), Direction.UP, new ItemStack(ModItems.SCRYING_FONT.get()));
        host.tick();
    }

    /**
     * The spec is static and shared, so a range or cost set in one test would otherwise carry into
     * the next.
     */
    @AfterEach void resetConfig() { GardatecConfig.SERVER_SPEC.reset(); }

    /**
     * Looked up on each call rather than kept, so it always reads the block entity that currently
     * stands at FONT.
     */
    private ScryingFontBlockEntity font() { return (ScryingFontBlockEntity) host.level.getBlockEntity(FONT); }

    /** Right-clicks the air holding the board. */
    private InteractionResult useBoard() {
        // The same board stack is reused every time, so whatever tuning wrote onto it is what the
        // use reads.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, board);
        return host.player.gameMode.rightClickAir();
    }

    private String lastMessage() {
        // The newest chat line; with no messages received, the get(-1) throws.
        return host.player.receivedMessages.get(host.player.receivedMessages.size() - 1).getString();
    }

    private void tune() {
        // Sneaking is what makes using the board on the font tune it. It is turned off again so
        // that later uses act normally.
        host.player.setShiftKeyDown(true);
        host.use(FONT, Direction.UP, board);
        host.player.setShiftKeyDown(false);
    }

    @Test
    void boardOpensTheFontScreenFromAfarAndThePoolPays() {
        GardatecConfig.SERVER.spiritBoardRange.set(48); // 40 blocks away: within range
        // Without this candle the second test's tuned board is refused as too hungry, so the
        // candle is what gives the font spirit to pay with.
        host.use(FONT, Direction.UP, new ItemStack(Items.CANDLE));
        tune();
        assertTrue(useBoard().consumesAction());
        // One tick so the client side opens the screen for the menu the server opened.
        host.tick();
        assertInstanceOf(ScryingFontMenu.class, host.player.containerMenu);
        assertInstanceOf(ScryingFontScreen.class, host.minecraft.screen);
        host.tick(40);
        assertEquals(97, font().spirit());
        assertTrue(host.player.getAdvancements().isDone(com.gardatec.Gardatec.id("spirit_board")));

        // When the font can no longer pay, the board starves and the screen closes.
        GardatecConfig.SERVER.boardCostPerSecond.set(90);
        host.tick(20);
        assertEquals(7, font().spirit());
        // The next charge of 90 cannot come out of 7, so the board starves. The open menu going
        // back to inventoryMenu shows the screen was closed.
        host.tick(21);
        assertEquals("The spirits are too hungry to answer", lastMessage());
        assertSame(host.player.inventoryMenu, host.player.containerMenu);
    }

    @Test
    void boardFailsUntunedHungryTooFarOrSilent() {
        assertFalse(useBoard().consumesAction());
        assertTrue(lastMessage().startsWith("Not tuned"));
        tune();
        // Tuned now, but no candle was used on this font, so it has nothing to pay with.
        assertFalse(useBoard().consumesAction());
        assertEquals("The spirits are too hungry to answer", lastMessage());
        // With costs off, the hunger check no longer applies and the distance check is reached: 40
        // blocks is more than 16.
        GardatecConfig.SERVER.spiritCosts.set(false);
        GardatecConfig.SERVER.spiritBoardRange.set(16);
        assertFalse(useBoard().consumesAction());
        assertEquals("The radio is more than 16 blocks away", lastMessage());
        // Range 0 puts no distance limit on the board here: the later use succeeds on a font about
        // 40 blocks away.
        GardatecConfig.SERVER.spiritBoardRange.set(0);
        ItemStack moved = new ItemStack(ModItems.SCRYING_FONT.get());
        // The font's radio id is copied onto a new font item before the block is destroyed, so the
        // placed replacement carries the same id.
        moved.set(ModDataComponents.RADIO_ID.get(), font().radioId());
        host.level.destroyBlock(FONT, false);
        assertFalse(useBoard().consumesAction());
        assertTrue(lastMessage().startsWith("The radio is silent"));
        assertSame(host.player.inventoryMenu, host.player.containerMenu);
        // The board follows its font's id to where it now stands, and stays open only while carried.
        host.use(FONT.below(), Direction.NORTH, moved);
        assertTrue(useBoard().consumesAction());
        // A successful use rewrites the board's stored link to the font's new position.
        assertEquals(FONT.below().north(), board.get(ModDataComponents.RADIO_LINK.get()).pos());
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The tick with the board out of hand is what closes the menu.
        host.tick();
        assertSame(host.player.inventoryMenu, host.player.containerMenu);
    }
}
