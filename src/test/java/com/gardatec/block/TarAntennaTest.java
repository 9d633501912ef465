/*
 * Builds tar antenna columns by clicking with stacks, either tuned to a scrying font by a
 * sneak-click or left untuned, and checks placement stages, shared mode and link, reach and
 * chaining. Helpers place a font, tune a stack, raise a column on stone and tick before each
 * query, because the font's scan is cached per tick. One test drives the client settings screen
 * and checks that its button presses reach the server block entity. Another sends the settings
 * payload directly and checks how priority is clamped and how close the player must be. Reach is
 * measured along the x axis from the font at the origin, and each piece adds 3 blocks.
 */
package com.gardatec.block;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.Gardatec;
import com.gardatec.client.AntennaScreen;
import com.gardatec.net.AntennaSettingsPayload;
import com.gardatec.network.PoolAccess;
import com.gardatec.network.TarNetwork;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModItems;

import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 16: tar antenna (stack, tune, reach, link, mode, settings screen); rules of reach and chaining. */
class TarAntennaTest {
    /**
     * JUnit makes a new instance for each test, so each test starts in a freshly booted world. The
     * reach test replaces it for each round.
     */
    Host host = Host.boot();

    BlockPos font(BlockPos pos) {
        host.level.setBlock(pos, ModBlocks.SCRYING_FONT.get().defaultBlockState(), 3);
        return pos;
    }

    /** Sneak-clicks the font with antennas in hand: the stack comes back tuned. */
    ItemStack tuned(BlockPos font) {
        // Sixteen pieces are enough for several columns. Shift is released afterwards so later
        // clicks place blocks instead of tuning.
        ItemStack ants = new ItemStack(ModItems.TAR_ANTENNA.get(), 16);
        host.player.setShiftKeyDown(true);
        host.use(font, Direction.UP, ants);
        host.player.setShiftKeyDown(false);
        return ants;
    }

    /** A column of n pieces placed by hand on a stone block at support; returns its base. */
    BlockPos column(BlockPos support, int n, ItemStack ants) {
        host.level.setBlock(support, Blocks.STONE.defaultBlockState(), 3);
        // The first piece goes on the stone's top face. Each later piece is a click on the base's
        // north face, and a click on any piece grows the column at its tip.
        for (int i = 0; i < n; i++) host.use(i == 0 ? support : support.above(), i == 0 ? Direction.UP : Direction.NORTH, ants);
        return support.above();
    }

    TarNetwork net(BlockPos font) {
        host.tick(); // the font caches its scan per game tick
        return ((ScryingFontBlockEntity) host.level.getBlockEntity(font)).network();
    }

    /**
     * Ticks first so the font's cached scan includes the newest pieces.
     */
    boolean inRange(BlockPos font, BlockPos base) {
        host.tick();
        return TarNetwork.antennaInRange(host.level, font, base);
    }

    @Test
    void stackTuneLinkAndSettings() {
        BlockPos font = font(new BlockPos(0, 1, 0));
        ItemStack ants = tuned(font);
        assertNotNull(ants.get(ModDataComponents.RADIO_LINK.get()));
        // The barrel stands eight blocks east of the font.
        BlockPos barrel = new BlockPos(8, 1, 0);
        host.level.setBlock(barrel, Blocks.BARREL.defaultBlockState(), 3);
        BlockPos base = barrel.above();
        host.use(barrel, Direction.UP, ants);
        // The second click on the base grows the column to two pieces, and the base reports stage
        // BASE2.
        host.use(base, Direction.NORTH, ants);
        assertEquals(TarAntennaBlock.Stage.BASE2, host.state(base).getValue(TarAntennaBlock.STAGE));
        assertNull(net(font).find(barrel), "two pieces reach 6, the barrel's antenna stands 8 away");
        host.use(base.above(), Direction.NORTH, ItemStack.EMPTY); // an empty hand steps the column's mode
        host.use(base, Direction.NORTH, ants); // clicking any piece grows the tip
        host.use(base.above(2), Direction.UP, ants); // a fourth piece is refused
        // Three pieces were placed from 16, and the refused fourth piece is not used up.
        assertEquals(13, ants.getCount());
        assertEquals(TarAntennaBlock.Stage.TOP3, host.state(base.above(2)).getValue(TarAntennaBlock.STAGE));
        assertTrue(host.state(base.above(3)).isAir());
        assertTrue(host.player.getAdvancements().isDone(Gardatec.id("cell_tower")));
        // One empty-hand click on the middle piece stepped every piece's mode to SCRY, so the mode
        // is kept across the whole column.
        for (int i = 0; i < 3; i++) assertEquals(PoolAccess.SCRY, host.state(base.above(i)).getValue(TarAntennaBlock.MODE));
        // Three pieces reach 9, which covers the barrel at 8, and the barrel's pool entry takes
        // the column's mode as its access.
        assertEquals(PoolAccess.SCRY, net(font).find(barrel).access());

        // Sneak-click with an empty hand opens the settings screen on the client; its edits reach the server.
        host.player.setPos(8.5, 2, 3.5);
        // The client and server players must both be sneaking with empty hands, because the click
        // goes through the client game mode and is then handled on the server.
        host.localPlayer.setShiftKeyDown(true);
        host.player.setShiftKeyDown(true);
        host.localPlayer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        BlockPos top = base.above(2);
        host.minecraft.gameMode.useItemOn(host.localPlayer, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(top), Direction.NORTH, top, false));
        AntennaScreen screen = assertInstanceOf(AntennaScreen.class, host.minecraft.screen);
        // The tick delivers the click to the server before the mode is checked.
        host.tick();
        assertEquals(PoolAccess.SCRY, host.state(base).getValue(TarAntennaBlock.MODE), "a sneak-click doesn't step the mode");
        press(screen, "mode.gardatec.commune");
        press(screen, "+10");
        // The tick carries the screen's settings to the server.
        host.tick();
        for (int i = 0; i < 3; i++) assertEquals(PoolAccess.COMMUNE, host.state(base.above(i)).getValue(TarAntennaBlock.MODE));
        // The priority is kept on the base piece's block entity.
        assertEquals(10, ((TarAntennaBlockEntity) host.level.getBlockEntity(base)).priority());
    }

    /**
     * Finds the button whose text matches the translated label, throwing if there is none. It then
     * sends a press and a release two pixels inside the button's top-left corner.
     */
    void press(AntennaScreen screen, String label) {
        Button b = screen.children().stream().filter(c -> c instanceof Button x
                        && x.getMessage().getString().equals(Component.translatable(label).getString()))
                .map(c -> (Button) c).findFirst().orElseThrow();
        screen.mouseClicked(b.getX() + 2, b.getY() + 2, 0);
        screen.mouseReleased(b.getX() + 2, b.getY() + 2, 0);
    }

    @Test
    void settingsPayloadClampsPriorityAndNeedsThePlayerNear() {
        // A two-piece untuned column on stone at (2,0,0): the base is at (2,1,0) and the top at
        // (2,2,0).
        BlockPos base = column(new BlockPos(2, 0, 0), 2, new ItemStack(ModItems.TAR_ANTENNA.get(), 2));
        host.player.setPos(2.5, 2.5, 8); // 7.5 blocks from the top piece's centre
        // A priority of 150 is above the allowed range and is stored as 99.
        PacketDistributor.sendToServer(new AntennaSettingsPayload(base.above(), PoolAccess.TITHE, 150));
        host.tick();
        assertEquals(PoolAccess.TITHE, host.state(base).getValue(TarAntennaBlock.MODE));
        assertEquals(99, ((TarAntennaBlockEntity) host.level.getBlockEntity(base)).priority());
        host.player.setPos(2.5, 2.5, 9); // 8.5 blocks: refused
        PacketDistributor.sendToServer(new AntennaSettingsPayload(base.above(), PoolAccess.SCRY, 0));
        host.tick();
        // The refused payload leaves the top piece in TITHE.
        assertEquals(PoolAccess.TITHE, host.state(base.above()).getValue(TarAntennaBlock.MODE));
    }

    @Test
    void piecesShareTheColumnLinkAndFallWithTheirSupport() {
        BlockPos font = font(new BlockPos(0, 1, 0));
        ItemStack plain = new ItemStack(ModItems.TAR_ANTENNA.get(), 4);
        // A single untuned piece stands at x = 3, three blocks from the font.
        BlockPos base = column(new BlockPos(3, 0, 0), 1, plain);
        host.use(base, Direction.NORTH, tuned(font)); // a tuned piece on an untuned base spreads its link down
        // The link from the tuned second piece also reached the base, so its single-piece reach of
        // 3 covers the font.
        assertTrue(inRange(font, base));
        host.use(base, Direction.NORTH, plain); // an untuned piece adopts the column's link
        assertNotNull(((TarAntennaBlockEntity) host.level.getBlockEntity(base.above(2))).link());
        // Breaking the stone without drops removes all three pieces above it.
        host.level.destroyBlock(base.below(), false);
        for (int i = 0; i < 3; i++) assertTrue(host.state(base.above(i)).isAir());
    }

    @Test
    void reachIsThreeBlocksPerPiece() {
        for (int n = 1; n <= 3; n++) {
            // Each round boots a fresh world so columns left from earlier rounds can't chain.
            host = Host.boot();
            BlockPos font = font(new BlockPos(0, 1, 0));
            ItemStack ants = tuned(font);
            // The near column stands 3n from the font, exactly its reach, and the far one stands
            // 3n + 1 away on the other side.
            BlockPos near = column(new BlockPos(3 * n, 0, 0), n, ants);
            BlockPos far = column(new BlockPos(-3 * n - 1, 0, 0), n, ants);
            assertTrue(inRange(font, near), n + " pieces at " + 3 * n);
            assertFalse(inRange(font, far), n + " pieces at " + (3 * n + 1));
        }
    }

    @Test
    void chainsLinkByTheLargerReachAndTheSameRadio() {
        BlockPos font = font(new BlockPos(0, 1, 0));
        ItemStack ants = tuned(font);
        // A one-piece column at x = 18 has reach 3.
        BlockPos ears = column(new BlockPos(18, 0, 0), 1, ants);
        BlockPos tower = column(new BlockPos(12, 0, 0), 3, ants); // reach 9: 12 from the font, 6 from ears
        // Before the near piece exists, the tower's reach of 9 falls short of the font 12 away.
        assertFalse(inRange(font, tower));
        BlockPos near = column(new BlockPos(3, 0, 0), 1, ants); // reach 3, 9 from the tower
        // Font to near is 3, within near's reach. Near to tower is 9 and tower to ears is 6, both
        // within the tower's 9, so the larger reach of each pair decides.
        assertTrue(inRange(font, tower));
        assertTrue(inRange(font, ears));
        // A piece tuned to another radio breaks the chain.
        BlockPos other = font(new BlockPos(0, 1, 40));
        // Retuning the near piece to the second font's radio removes the only link between the
        // font and the tower.
        var id = ((ScryingFontBlockEntity) host.level.getBlockEntity(other)).radioId();
        ((TarAntennaBlockEntity) host.level.getBlockEntity(near)).setLink(GlobalPos.of(host.level.dimension(), other), id);
        assertFalse(inRange(font, tower));
        assertFalse(inRange(font, ears));
    }
}
