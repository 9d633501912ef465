/*
 * Builds the Ponder tutorial scenes for the tar pool, antennas, Reliquary machines, contracts,
 * crafting stations, the Spirit Board and Spirit fuel, with one public static method per scene,
 * each taking a SceneBuilder and a SceneBuildingUtil. Every method follows the same sequence: it
 * sets a title and a base plate, then repeats rounds of revealing positions of the scene's
 * structure with showSection, drawing captions, outlines, lines or control hints over them, and
 * idling, and it closes with markAsFinished. The methods share no state and do not depend on one
 * another. Within a method, the order of calls is the order of playback. The private helper only
 * wraps items for the held-item icon of control hints.
 */
package com.gardatec.compat.ponder;

import com.gardatec.block.TarAntennaBlock;
import com.gardatec.network.PoolAccess;
import com.gardatec.registry.ModItems;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * Ponder scenes for Gardatec.
 */
public final class GardatecScenes {
    /**
     * The class holds only static scene builders, so the private constructor keeps it from being
     * instantiated.
     */
    private GardatecScenes() {
    }

    /**
     * Wraps an item or block into a stack of one, which is the form withItem takes for a control
     * hint's held-item icon. Each call makes a new stack, so no stack is shared between hints.
     */
    private static ItemStack stack(ItemLike item) {
        return new ItemStack(item);
    }

    /** Black tar binds storage into one pool, read and taken from a Scrying Font. */
    public static void tarPool(SceneBuilder scene, SceneBuildingUtil util) {
        // The first argument is the scene's identifier and the second is the title shown to the
        // player.
        scene.title("tar_pool", "Binding Storage with Tar");
        // Lays a 5-by-5 base plate starting at x = 0, z = 0, so every position this scene uses
        // lies between 0 and 4 on x and z. Revealed blocks sit at y = 1, on top of the plate.
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        // Idle values are in game ticks, so this is half a second at 20 ticks per second before
        // the first block appears.
        scene.idle(10);

        // fromTo is inclusive, so this selects the three positions x = 1, 2 and 3 at y = 1, z = 2.
        // The two storage positions sit one step further along z at both ends of that row. The
        // radio sits one step back along z from the middle, and the table sits at x = 0, beside
        // the x = 1 end.
        Selection tar = util.select().fromTo(1, 1, 2, 3, 1, 2);
        Selection barrels = util.select().position(1, 1, 3).add(util.select().position(3, 1, 3));
        Selection radio = util.select().position(2, 1, 1);
        Selection table = util.select().position(0, 1, 2);

        // The tar row is revealed before any caption, so the first caption points at a block
        // already on screen. Direction.DOWN makes the section drop into place from above.
        scene.world().showSection(tar, Direction.DOWN);
        scene.idle(15);
        // The caption lasts 70 ticks and the idle after it lasts 80, so it disappears 10 ticks
        // before the next step. Every method here pairs each caption with an idle 10 ticks longer
        // than its duration, so captions never overlap. attachKeyFrame adds a point the player can
        // jump to on the scene's timeline.
        scene.overlay().showText(70)
                .text("Black tar binds every inventory it touches into one shared pool")
                .pointAt(util.vector().topOf(2, 1, 2))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        scene.world().showSection(barrels, Direction.DOWN);
        scene.idle(15);
        // The outline runs for 70 ticks, the same as the caption beside it. It covers both storage
        // positions together, even though the caption points only at the one at x = 3.
        scene.overlay().showOutline(PonderPalette.GREEN, "storage", barrels, 70);
        scene.overlay().showText(70)
                .text("Chests, barrels and other storage touching the tar join the pool")
                .pointAt(util.vector().topOf(3, 1, 3))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        scene.world().showSection(radio, Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("A Scrying Font within 3 blocks of the tar reads the whole pool")
                .pointAt(util.vector().topOf(2, 1, 1))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);
        // This caption has no keyframe because it continues the previous step about the same radio
        // instead of starting a new one.
        scene.overlay().showText(70)
                .text("Open it to search, take and insert items from every bound inventory at once")
                .pointAt(util.vector().topOf(2, 1, 1))
                .placeNearTarget();
        scene.idle(80);

        // The table is revealed last, after the pool has been explained, so the crafting-grid
        // caption builds on the earlier ones.
        scene.world().showSection(table, Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("A crafting table touching the tar unlocks the radio's crafting grid")
                .pointAt(util.vector().topOf(0, 1, 2))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);
        // Ends the scene once the last caption's idle has run.
        scene.markAsFinished();
    }

    /** Antennas tune to a radio and extend the tar network to a remote inventory. */
    public static void antennas(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("tar_antenna", "Reaching Storage with Antennas");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(10);

        // Grid positions let the same BlockPos serve both for selections and for overlay vectors.
        // The antenna is one step above the barrel in y, which is how the scene shows it mounted
        // on top.
        BlockPos radio = util.grid().at(1, 1, 1);
        BlockPos barrel = util.grid().at(3, 1, 3);
        BlockPos ears = util.grid().at(3, 2, 3);

        scene.world().showSection(util.select().position(radio), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("Tar Antennas link inventories to a Scrying Font without running tar to them")
                .pointAt(util.vector().topOf(radio))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);
        // Shows a 60-tick hint of a sneaking right-click with an antenna in hand, placed on top of
        // the radio. The 10-tick idle lets the hint appear before its caption, and the caption
        // then shows while the hint is still visible.
        scene.overlay().showControls(util.vector().topOf(radio), Pointing.DOWN, 60)
                .rightClick()
                .whileSneaking()
                .withItem(stack(ModItems.TAR_ANTENNA.get()));
        scene.idle(10);
        scene.overlay().showText(70)
                .text("Shift-right-click the radio with antennas in hand to tune the whole stack to it")
                .pointAt(util.vector().topOf(radio))
                .placeNearTarget();
        scene.idle(80);

        // The barrel is revealed first and the antenna 20 ticks later, so the antenna visibly
        // lands on an inventory that is already in place.
        scene.world().showSection(util.select().position(barrel), Direction.DOWN);
        scene.idle(20);
        scene.world().showSection(util.select().position(ears), Direction.DOWN);
        scene.idle(20);
        // The outline goes on the barrel rather than the antenna, to mark the inventory itself as
        // joined once the antenna sits on it.
        scene.overlay().showOutline(PonderPalette.GREEN, "bound", util.select().position(barrel), 80);
        scene.overlay().showText(80)
                .text("Mount a tuned antenna on any face of an inventory: whatever touches the antenna joins the pool")
                .pointAt(util.vector().topOf(ears))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        // Draws the link from the radio's top to the antenna's centre. The two blocks are 2 apart
        // on x and on z and 1 apart in y, which fits within the 3 blocks the next caption gives.
        scene.overlay().showBigLine(PonderPalette.GREEN,
                util.vector().topOf(radio), util.vector().centerOf(ears), 80);
        scene.overlay().showText(80)
                .text("The radio reaches any tuned antenna within 3 blocks of it")
                .pointAt(util.vector().topOf(radio))
                .placeNearTarget();
        scene.idle(90);
        scene.overlay().showText(80)
                .text("Tar, crafting tables and inventories touching any piece of an antenna count as touching the tar")
                .pointAt(util.vector().centerOf(ears))
                .placeNearTarget();
        scene.idle(90);
        scene.markAsFinished();
    }

    /** Antenna reach grows by three blocks per stacked piece, up to three pieces. */
    public static void antennaRange(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("antenna_range", "Extending Range with Antennas");
        // A 9-by-9 plate, with coordinates 0 to 8, gives room for a three-hop chain.
        // scaleSceneView(0.75f) zooms out to three quarters so the larger plate stays in frame.
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(0.75f);
        scene.showBasePlate();
        scene.idle(10);

        // The layout is a radio at (1,1,1), a barrel with ears at x = 5, z = 8, a two-piece aerial
        // at x = 8, z = 6, and a three-piece tower at x = 3, z = 2. Each stack is addressed upward
        // with above().
        BlockPos radio = util.grid().at(1, 1, 1);
        BlockPos barrel = util.grid().at(5, 1, 8);
        BlockPos ears = util.grid().at(5, 2, 8);
        BlockPos aerial = util.grid().at(8, 1, 6);
        BlockPos tower = util.grid().at(3, 1, 2);

        scene.world().showSection(util.select().position(radio), Direction.DOWN);
        scene.idle(20);

        // One piece alone: the barrel is out of the radio's reach.
        scene.world().showSection(util.select().position(barrel), Direction.DOWN);
        scene.idle(15);
        scene.world().showSection(util.select().position(ears), Direction.DOWN);
        scene.idle(20);
        // A red line marks the link that fails. The ears sit 4 blocks along x and 7 along z from
        // the radio, beyond the 3 blocks the caption gives a single piece.
        scene.overlay().showBigLine(PonderPalette.RED,
                util.vector().topOf(radio), util.vector().centerOf(ears), 90);
        scene.overlay().showText(90)
                .text("One piece makes rabbit ears, with 3 blocks of reach. This barrel is too far from the radio to link")
                .pointAt(util.vector().centerOf(ears))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // Antennas link to the antennas around them: no inventory needed. Two pieces make
        // a rooftop aerial, 6 blocks.
        scene.world().showSection(util.select().position(aerial), Direction.DOWN);
        scene.idle(15);
        // aerial.above() is the second piece at y = 2, and every later line and caption about the
        // aerial targets this upper piece.
        scene.world().showSection(util.select().position(aerial.above()), Direction.DOWN);
        scene.idle(20);
        scene.overlay().showText(90)
                .text("Two pieces make a rooftop aerial: 6 blocks. An antenna doesn't need an inventory; on bare ground it just relays")
                .pointAt(util.vector().topOf(aerial.above()))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);
        // From the ears at (5,2,8) to the aerial's top piece at (8,2,6) is 3 along x and 2 along
        // z. That is within the 6 blocks the caption gives two pieces, so this line is green.
        scene.overlay().showBigLine(PonderPalette.GREEN,
                util.vector().centerOf(ears), util.vector().centerOf(aerial.above()), 80);
        scene.overlay().showText(80)
                .text("The ears and the aerial link: two antennas connect when they're within the larger of their two reaches")
                .pointAt(util.vector().centerOf(aerial.above()))
                .placeNearTarget();
        scene.idle(90);

        // Three pieces make a broadcast mast, 9 blocks.
        scene.world().showSection(util.select().position(tower), Direction.DOWN);
        scene.idle(15);
        scene.world().showSection(util.select().position(tower.above()), Direction.DOWN);
        scene.idle(15);
        // above(2) is the third piece at y = 3, the top of the mast that the caption points at.
        scene.world().showSection(util.select().position(tower.above(2)), Direction.DOWN);
        scene.idle(20);
        scene.overlay().showText(90)
                .text("Three pieces make a broadcast mast: 9 blocks. Place antennas onto an antenna to stack it, up to three")
                .pointAt(util.vector().topOf(tower.above(2)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // The three green lines start 10 ticks apart, drawing radio to tower, tower to aerial, and
        // aerial to ears. Their durations of 100, 90 and 80 make all three vanish at the same
        // tick: t + 100, (t + 10) + 90 and (t + 20) + 80. The radio to tower hop is 2 along x and
        // 1 along z, and the tower's top to the aerial's top is 5 along x, 4 along z and 1 down.
        scene.overlay().showBigLine(PonderPalette.GREEN,
                util.vector().topOf(radio), util.vector().centerOf(tower), 100);
        scene.idle(10);
        scene.overlay().showBigLine(PonderPalette.GREEN,
                util.vector().centerOf(tower.above(2)), util.vector().centerOf(aerial.above()), 90);
        scene.idle(10);
        scene.overlay().showBigLine(PonderPalette.GREEN,
                util.vector().centerOf(aerial.above()), util.vector().centerOf(ears), 80);
        // The barrel outline starts together with the last hop, so the join shows only once the
        // chain is complete.
        scene.overlay().showOutline(PonderPalette.GREEN, "bound", util.select().position(barrel), 80);
        scene.overlay().showText(90)
                .text("Now the chain reaches the radio: tower, aerial, ears. The barrel joins the pool")
                .pointAt(util.vector().topOf(barrel))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);
        scene.overlay().showText(80)
                .text("Distance is measured between the mounted ends, and every antenna in the chain must be tuned to the same radio")
                .pointAt(util.vector().centerOf(tower))
                .placeNearTarget();
        scene.idle(90);
        scene.markAsFinished();
    }

    /** Antenna modes and priority. */
    public static void antennaModes(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("antenna_modes", "Antenna Modes and Priority");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(10);

        // Three antennas, each mounted on its own inventory.
        BlockPos left = util.grid().at(1, 2, 2);
        // Each antenna is at y = 2, directly above the inventory with the same x and z at y = 1,
        // so each outline below targets the inventory under its antenna.
        BlockPos mid = util.grid().at(2, 2, 2);
        BlockPos right = util.grid().at(3, 2, 2);

        // The position (4,1,0) and the inventory row are revealed in the same tick, with no idle
        // between them.
        scene.world().showSection(util.select().position(4, 1, 0), Direction.DOWN);
        scene.world().showSection(util.select().fromTo(1, 1, 2, 3, 1, 2), Direction.DOWN);
        scene.idle(10);
        // The antennas drop in 10 ticks after the inventories, so each one is seen landing on its
        // own inventory.
        scene.world().showSection(util.select().fromTo(1, 2, 2, 3, 2, 2), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("An antenna's mode decides how the radio may use the inventories it touches")
                .pointAt(util.vector().topOf(mid))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // Left: stays in Commune, shown in red.
        scene.overlay().showOutline(PonderPalette.RED, "commune", util.select().position(1, 1, 2), 70);
        scene.overlay().showText(70)
                .text("Commune (red): the radio takes from it and stores into it, the same as touching tar")
                .pointAt(util.vector().topOf(left))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // Middle: one empty-hand click turns Commune to Scry.
        scene.overlay().showControls(util.vector().topOf(mid), Pointing.DOWN, 30).rightClick();
        scene.idle(10);
        // setValue with TarAntennaBlock.MODE requires the block at mid to carry that property; for
        // a block without it, Minecraft throws IllegalArgumentException. The same holds for every
        // modifyBlock call in this file.
        scene.world().modifyBlock(mid, state -> state.setValue(TarAntennaBlock.MODE, PoolAccess.SCRY), false);
        // The outline palette is paired with the colour the caption names for each mode: RED for
        // Commune, OUTPUT for Scry and FAST for Tithe.
        scene.overlay().showOutline(PonderPalette.OUTPUT, "scry", util.select().position(2, 1, 2), 70);
        scene.overlay().showText(70)
                .text("Right-click with an empty hand to change mode. Scry (gold): the radio sees and takes, but never stores. For output chests")
                .pointAt(util.vector().topOf(mid))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // Right: two steps, Commune to Scry to Tithe.
        scene.overlay().showControls(util.vector().topOf(right), Pointing.DOWN, 30).rightClick();
        scene.idle(10);
        // There are two state changes 10 ticks apart under a single click hint, going from SCRY to
        // TITHE, to show that Tithe is reached after Scry in the cycle.
        scene.world().modifyBlock(right, state -> state.setValue(TarAntennaBlock.MODE, PoolAccess.SCRY), false);
        scene.idle(10);
        scene.world().modifyBlock(right, state -> state.setValue(TarAntennaBlock.MODE, PoolAccess.TITHE), false);
        scene.overlay().showOutline(PonderPalette.FAST, "tithe", util.select().position(3, 1, 2), 70);
        scene.overlay().showText(70)
                .text("Tithe (violet): the radio stores into it, but can't see or take it back. For feed and void chests")
                .pointAt(util.vector().topOf(right))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // The hint has no withItem, which is how it shows the empty hand the caption asks for.
        // whileSneaking marks it as the shift variant.
        scene.overlay().showControls(util.vector().topOf(left), Pointing.DOWN, 40)
                .rightClick()
                .whileSneaking();
        scene.idle(10);
        scene.overlay().showText(80)
                .text("Shift-right-click with an empty hand to set a priority from -99 to 99: higher fills first and empties last")
                .pointAt(util.vector().topOf(left))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);
        // This caption has no keyframe because it adds to the priority step rather than starting a
        // new one.
        scene.overlay().showText(70)
                .text("At the same priority, a Tithe inventory only gets what visible storage can't hold")
                .pointAt(util.vector().topOf(right))
                .placeNearTarget();
        scene.idle(80);
        scene.markAsFinished();
    }

    /**
     * A Reliquary binds a machine to the radio. The scene also shows the fuel-free
     * furnace, draining into the pool, the magnet ward and naming.
     */
    public static void reliquary(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("reliquary", "Binding Machines with a Reliquary");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(10);

        BlockPos radio = util.grid().at(1, 1, 1);
        // The Reliquary position is one above the furnace, which is how the scene shows it set on
        // top of the machine.
        BlockPos furnace = util.grid().at(3, 1, 2);
        BlockPos reliquary = util.grid().at(3, 2, 2);

        scene.world().showSection(util.select().position(radio), Direction.DOWN);
        // The radio and the positions x = 1 to 2 at z = 2, plus (1,1,3), appear in the same tick.
        // The furnace follows 10 ticks later as a separate block so it can be outlined on its own.
        scene.world().showSection(util.select().fromTo(1, 1, 2, 2, 1, 2)
                .add(util.select().position(1, 1, 3)), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(furnace), Direction.DOWN);
        scene.idle(15);
        // The furnace is outlined red as unbound before the Reliquary arrives, and the same
        // position is outlined green once the Reliquary has landed.
        scene.overlay().showOutline(PonderPalette.RED, "unbound", util.select().position(furnace), 60);
        scene.overlay().showText(70)
                .text("Machines don't join the pool by touching tar: their slots would mix with your storage")
                .pointAt(util.vector().topOf(furnace))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // This is the same sneaking right-click on the radio as the antenna scene uses for tuning,
        // here with a Reliquary as the held item.
        scene.overlay().showControls(util.vector().topOf(radio), Pointing.DOWN, 50)
                .rightClick()
                .whileSneaking()
                .withItem(stack(ModItems.RELIQUARY.get()));
        scene.idle(10);
        scene.overlay().showText(60)
                .text("Tune a Reliquary to the radio with a shift-right-click, like an antenna")
                .pointAt(util.vector().topOf(radio))
                .placeNearTarget();
        scene.idle(70);

        // The Reliquary drops in only after the tuning caption, so the green outline that follows
        // ties the binding to the tuned item.
        scene.world().showSection(util.select().position(reliquary), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showOutline(PonderPalette.GREEN, "bound", util.select().position(furnace), 70);
        scene.overlay().showText(80)
                .text("Set it on top of a machine. The machine is bound to that radio from anywhere in the dimension, while both are loaded")
                .pointAt(util.vector().topOf(reliquary))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);
        scene.overlay().showText(70)
                .text("Bound machines appear in the radio's machine window, slot by slot, to load and empty from there")
                .pointAt(util.vector().topOf(radio))
                .placeNearTarget();
        scene.idle(80);

        // The furnace is switched to its LIT state with no fuel shown anywhere in the scene, which
        // matches the caption.
        scene.world().modifyBlock(furnace, state -> state.setValue(BlockStateProperties.LIT, true), false);
        scene.overlay().showText(70)
                .text("Its spirit keeps a bound furnace lit with no fuel while there is something to cook, paid for in the radio's Spirit")
                .pointAt(util.vector().blockSurface(furnace, Direction.SOUTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);
        scene.overlay().showText(70)
                .text("Once a second, finished products drain out of bound machines into the pool")
                .pointAt(util.vector().topOf(1, 1, 3))
                .placeNearTarget();
        scene.idle(80);

        // A plain right-click with vanilla redstone dust is shown on top of the Reliquary, without
        // sneaking.
        scene.overlay().showControls(util.vector().topOf(reliquary), Pointing.DOWN, 40)
                .rightClick()
                .withItem(stack(Items.REDSTONE));
        scene.idle(10);
        // Emits six dust puffs in a ring of radius 2.5 around the Reliquary, half a block below
        // its centre. The angle i * PI / 3 steps by 60 degrees, so i = 0 gives offsets (2.5, 0),
        // and i = 1 gives x = cos(60°) * 2.5 = 1.25 and z = sin(60°) * 2.5 ≈ 2.17. Each emitter
        // gets 1 particle per cycle for 10 cycles, with zero motion from Vec3.ZERO.
        for (int i = 0; i < 6; i++) {
            double angle = i * Math.PI / 3.0;
            Vec3 at = util.vector().centerOf(reliquary).add(
                    Math.cos(angle) * 2.5, -0.5, Math.sin(angle) * 2.5);
            scene.effects().emitParticles(at,
                    scene.effects().simpleParticleEmitter(DustParticleOptions.REDSTONE, Vec3.ZERO),
                    1, 10);
        }
        scene.overlay().showText(80)
                .text("Right-click it with redstone dust to ward nearby items from other mods' magnets. Again to stop")
                .pointAt(util.vector().topOf(reliquary))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);
        scene.overlay().showText(70)
                .text("Name a Reliquary in an anvil, or at the top of its screen, to tell look-alike machines apart")
                .pointAt(util.vector().topOf(reliquary))
                .placeNearTarget();
        scene.idle(80);
        scene.markAsFinished();
    }

    /** A contract written at the lectern, given to a Reliquary, ordered from the radio. */
    public static void contracts(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("contracts", "Spirit Contracts and Jobs");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(10);

        BlockPos radio = util.grid().at(1, 1, 1);
        BlockPos lectern = util.grid().at(1, 1, 3);
        // The two furnaces sit side by side at x = 3 and 4 on z = 2, and each gets a Reliquary
        // revealed at above().
        BlockPos furnace1 = util.grid().at(3, 1, 2);
        BlockPos furnace2 = util.grid().at(4, 1, 2);

        scene.world().showSection(util.select().position(lectern), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("A Spirit Contract tells a machine spirit what one operation takes in and gives back")
                .pointAt(util.vector().topOf(lectern))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);
        // The right-click with a blank contract is shown on the lectern, and the next caption
        // names the slot it goes in.
        scene.overlay().showControls(util.vector().topOf(lectern), Pointing.DOWN, 50)
                .rightClick()
                .withItem(stack(ModItems.BLANK_CONTRACT.get()));
        scene.idle(10);
        scene.overlay().showText(70)
                .text("Put blank contracts in the Scribing Lectern's left slot")
                .pointAt(util.vector().topOf(lectern))
                .placeNearTarget();
        scene.idle(80);
        scene.overlay().showText(80)
                .text("With the lectern open, find a recipe in JEI or EMI and press + to write it. The contract appears in the right slot")
                .pointAt(util.vector().topOf(lectern))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        // The contract goes to the Reliquary on the first furnace.
        scene.world().showSection(util.select().position(furnace1), Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(util.select().position(furnace1.above()), Direction.DOWN);
        scene.idle(15);
        // The contract is handed to the Reliquary above the furnace, not to the furnace itself, so
        // the hint targets furnace1.above().
        scene.overlay().showControls(util.vector().topOf(furnace1.above()), Pointing.DOWN, 50)
                .rightClick()
                .withItem(stack(ModItems.SPIRIT_CONTRACT.get()));
        scene.idle(10);
        scene.overlay().showText(70)
                .text("Give the contract to the Reliquary on the machine that runs it. Feed it candles to open more contract slots")
                .pointAt(util.vector().topOf(furnace1.above()))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // The radio appears only now, together with the positions at x = 2, z = 0 to 1, once the
        // scene reaches ordering from it.
        scene.world().showSection(util.select().position(radio)
                .add(util.select().fromTo(2, 1, 0, 2, 1, 1)), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text("In the radio, anything a contract can make has a cyan mark. Click a dimmed ghost, or Ctrl-click an item, to order an amount")
                .pointAt(util.vector().topOf(radio))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        // The first furnace is lit after the ordering caption, to show the job starting on it.
        scene.world().modifyBlock(furnace1, state -> state.setValue(BlockStateProperties.LIT, true), false);
        scene.overlay().showText(80)
                .text("The job loads the machine from the pool a few operations at a time, and counts the products as they come back")
                .pointAt(util.vector().blockSurface(furnace1, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(90);

        // The same contract on two reliquaries: the job is shared between them.
        scene.world().showSection(util.select().position(furnace2), Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(util.select().position(furnace2.above()), Direction.DOWN);
        scene.idle(10);
        // The second furnace is lit as soon as its Reliquary lands, to show it taking part in the
        // same job.
        scene.world().modifyBlock(furnace2, state -> state.setValue(BlockStateProperties.LIT, true), false);
        scene.overlay().showText(70)
                .text("Every Reliquary holding the same contract shares the job, so more machines finish sooner")
                .pointAt(util.vector().topOf(furnace2.above()))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // The closing caption has no keyframe and points back at the radio, where the jobs tab is
        // opened.
        scene.overlay().showText(80)
                .text("Jobs run with the screen closed and are saved with the world. Watch or cancel them in the radio's second tab")
                .pointAt(util.vector().topOf(radio))
                .placeNearTarget();
        scene.idle(90);
        scene.markAsFinished();
    }

    /** A contract on a tuned Reliquary on a crafting table: a station. */
    public static void craftingStation(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("crafting_station", "Crafting Stations");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(10);

        // Two crafting tables sit side by side at z = 0, and each gets a Reliquary one block up.
        BlockPos table1 = util.grid().at(3, 1, 0);
        BlockPos table2 = util.grid().at(4, 1, 0);

        // Position (1,1,1) and the 2-by-2 group x = 1 to 2, z = 2 to 3 appear together first,
        // before any station.
        scene.world().showSection(util.select().position(1, 1, 1)
                .add(util.select().fromTo(1, 1, 2, 2, 1, 3)), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(table1), Direction.DOWN);
        scene.idle(5);
        // The Reliquary is revealed 5 ticks after its table, so it lands on top of a block that is
        // already in place.
        scene.world().showSection(util.select().position(table1.above()), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("A tuned Reliquary on a crafting table makes a crafting station")
                .pointAt(util.vector().topOf(table1.above()))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);
        scene.overlay().showControls(util.vector().topOf(table1.above()), Pointing.DOWN, 50)
                .rightClick()
                .withItem(stack(ModItems.SPIRIT_CONTRACT.get()));
        scene.idle(10);
        scene.overlay().showText(80)
                .text("Give it a contract written from a crafting recipe. It has no slots: it takes the ingredients from the pool and puts the result back")
                .pointAt(util.vector().topOf(table1.above()))
                .placeNearTarget();
        scene.idle(90);

        // The second table and its Reliquary repeat the same 5-tick then 15-tick reveal as the
        // first.
        scene.world().showSection(util.select().position(table2), Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(util.select().position(table2.above()), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("Stations holding the same contract split a job evenly: two tables craft twice as fast")
                .pointAt(util.vector().topOf(table2.above()))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // The red outline covers the two positions in the z = 3 row, which the caption calls the
        // pool with no room. No block state is changed for this step.
        scene.overlay().showOutline(PonderPalette.RED, "full", util.select().fromTo(1, 1, 3, 2, 1, 3), 70);
        scene.overlay().showText(70)
                .text("If the pool has no room for the result, stations wait instead of crafting, and the job says Pool full")
                .pointAt(util.vector().topOf(2, 1, 3))
                .placeNearTarget();
        scene.idle(80);
        scene.markAsFinished();
    }

    /**
     * A standing contract orders nothing. A machine bound to its reliquary is kept fed
     * with everything matching the contract's input tag, topped up as it accepts.
     */
    public static void standingContracts(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("standing_contracts", "Standing Contracts");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(10);

        // The layout is a radio at (1,1,1), a lectern at (3,1,3), and a machine at (3,1,1) with a
        // Reliquary revealed one block above it.
        BlockPos lectern = util.grid().at(3, 1, 3);
        BlockPos machine = util.grid().at(3, 1, 1);
        BlockPos radio = util.grid().at(1, 1, 1);

        // The radio and the positions x = 1, z = 2 to 3 appear first, and the lectern follows on
        // its own 10 ticks later.
        scene.world().showSection(util.select().position(radio)
                .add(util.select().fromTo(1, 1, 2, 1, 1, 3)), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(lectern), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("A standing contract keeps a machine fed with anything in an item tag, with no job to order")
                .pointAt(util.vector().topOf(lectern))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);
        scene.overlay().showText(80)
                .text("Leave a one-input contract in the lectern's right slot, pick one of its item's tags with < and >, and press Generalize")
                .pointAt(util.vector().topOf(lectern))
                .placeNearTarget();
        scene.idle(90);

        scene.world().showSection(util.select().position(machine), Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(util.select().position(machine.above()), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showControls(util.vector().topOf(machine.above()), Pointing.DOWN, 50)
                .rightClick()
                .withItem(stack(ModItems.SPIRIT_CONTRACT.get()));
        scene.idle(10);
        // The machine is set to LIT right after the contract hint, so the feeding starts as soon
        // as the contract is given. The machine block must carry the LIT property.
        scene.world().modifyBlock(machine, state -> state.setValue(BlockStateProperties.LIT, true), false);
        // The caption points at the south face because the Reliquary sits on top of the machine.
        scene.overlay().showText(80)
                .text("In a Reliquary, it loads every matching item in the pool into the machine, keeping a small buffer topped up")
                .pointAt(util.vector().blockSurface(machine, Direction.SOUTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);
        scene.overlay().showText(70)
                .text("Requested jobs get first pick. Pause or resume standing contracts in the lower half of the radio's jobs tab")
                .pointAt(util.vector().topOf(radio))
                .placeNearTarget();
        scene.idle(80);
        scene.markAsFinished();
    }

    /** A board reopens a remote radio, but the radio chunk must be loaded to be reachable. */
    public static void spiritBoard(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("spirit_board", "Spirit Board: Remote Access");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(10);

        // The radio sits at the centre of the 5-by-5 plate, and the row x = 1 to 3 at z = 3 is
        // revealed with it.
        BlockPos radio = util.grid().at(2, 1, 2);

        scene.world().showSection(util.select().position(radio)
                .add(util.select().fromTo(1, 1, 3, 3, 1, 3)), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("A Spirit Board opens a radio's screen from afar")
                .pointAt(util.vector().topOf(radio))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);
        // Tuning is shown as a sneaking right-click with the board in hand, and opening later is
        // shown as a plain right-click.
        scene.overlay().showControls(util.vector().topOf(radio), Pointing.DOWN, 50)
                .rightClick()
                .whileSneaking()
                .withItem(stack(ModItems.SPIRIT_BOARD.get()));
        scene.idle(10);
        scene.overlay().showText(60)
                .text("Shift-right-click the radio to tune the board to it")
                .pointAt(util.vector().topOf(radio))
                .placeNearTarget();
        scene.idle(70);
        // The hint targets a fixed point given by coordinates rather than by a block. It is placed
        // above the plate's corner, away from the radio, to stand for using the board from
        // elsewhere.
        scene.overlay().showControls(util.vector().of(0.5, 2.5, 0.5), Pointing.DOWN, 50)
                .rightClick()
                .withItem(stack(ModItems.SPIRIT_BOARD.get()));
        scene.idle(10);
        scene.overlay().showText(80)
                .text("Then right-click anywhere in the same dimension: the pool, crafting grid, machines and jobs, all there")
                .pointAt(util.vector().of(0.5, 2.5, 0.5))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);
        // This caption has no keyframe and points back at the radio, whose chunk is the one it
        // speaks about.
        scene.overlay().showText(80)
                .text("The radio's chunk must be loaded. Past your view distance, keep it loaded with a chunk loader")
                .pointAt(util.vector().topOf(radio))
                .placeNearTarget();
        scene.idle(90);
        scene.markAsFinished();
    }

    /**
     * Spirit fuels a radio's automation: fed with candles by hand, by hopper or from the
     * pool, and read out by a comparator.
     */
    public static void feedingSpirits(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("feeding_spirits", "Feeding the Spirits");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(10);

        // The radio is at the plate's centre, and every later position in this scene is placed
        // relative to it: one above, one row along z, or beside it along x.
        BlockPos radio = util.grid().at(2, 1, 2);

        scene.world().showSection(util.select().position(radio), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text(
                        "A radio's automation runs on Spirit, held in a store you can see on its screen. Storage itself is always free")
                .pointAt(util.vector().topOf(radio))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        // A plain right-click with a vanilla candle is shown, without sneaking, unlike the tuning
        // hints in the other scenes.
        scene.overlay().showControls(util.vector().topOf(radio), Pointing.DOWN, 50)
                .rightClick()
                .withItem(stack(Items.CANDLE));
        scene.idle(10);
        scene.overlay().showText(70)
                .text("Right-click the radio with candles to feed the spirits")
                .pointAt(util.vector().topOf(radio))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // The position (2,2,2) directly above the radio is revealed on its own, for the caption
        // about hoppers and pipes.
        scene.world().showSection(util.select().position(2, 2, 2), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text("Hoppers and pipes can feed candles straight in. The radio takes nothing else, and gives nothing back")
                .pointAt(util.vector().topOf(2, 2, 2))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        // The row x = 1 to 3 at z = 3, behind the radio, appears as the storage whose candles the
        // caption refers to.
        scene.world().showSection(util.select().fromTo(1, 1, 3, 3, 1, 3), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text(
                        "With the candle on its screen lit, the radio burns candles kept in the pool whenever Spirit runs below half")
                .pointAt(util.vector().topOf(1, 1, 3))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);
        scene.overlay().showText(90)
                .text(
                        "Loading machines, crafting at stations, Spirit Fire, machine power and Spirit Boards spend it. Out of Spirit, they wait")
                .pointAt(util.vector().topOf(radio))
                .placeNearTarget();
        scene.idle(100);

        // A comparator reads the Spirit store and lights the block beside it.
        scene.world().showSection(util.select().fromTo(3, 1, 2, 4, 1, 2), Direction.DOWN);
        scene.idle(15);
        // The scene sets the POWERED and LIT states directly rather than waiting for them to
        // change, so the blocks at these positions must carry those properties.
        scene.world().modifyBlock(util.grid().at(3, 1, 2), state -> state.setValue(BlockStateProperties.POWERED, true), false);
        scene.world().modifyBlock(util.grid().at(4, 1, 2), state -> state.setValue(BlockStateProperties.LIT, true), false);
        scene.overlay().showText(70)
                .text("A comparator reads how full the store is, to sound an alarm or start a candle line")
                .pointAt(util.vector().topOf(3, 1, 2))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);
        scene.markAsFinished();
    }
}
