/*
 * Five independent checks, each on its own booted host: placing and lighting the votive skulls, a
 * tool-wearing shapeless recipe read from a temporary data pack, awarding and displaying every
 * named advancement, where DryLandStructure may start, and the resource pack offered at load. Each
 * test drives the game through the host's use, tick and pack helpers and reads back block states,
 * stacks and registries.
 */
package com.gardatec;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModItems;
import com.gardatec.worldgen.DryLandStructure;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Jobs 24 (votive skulls), 27 (tool-damaging recipes), 28 (advancements), 36 (dry-land structure), 37 (Classic Cubes pack). */
class MiscJobsTest {
    /**
     * JUnit makes a new instance for each test method by default, so every test gets a fresh host
     * and world.
     */
    Host host = Host.boot();

    @Test
    void votiveSkullsStandAndHangAndTheirCandleLightsAndGoesOut() {
        BlockPos stone = new BlockPos(0, 1, 0);
        host.level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        // Using the top face of the stone puts a standing skull above it; using the north face
        // puts a wall skull on the stone's north side, facing north.
        host.use(stone, Direction.UP, new ItemStack(ModItems.VOTIVE_SKULL.get()));
        host.use(stone, Direction.NORTH, new ItemStack(ModItems.VOTIVE_SKULL.get()));
        BlockPos standing = stone.above(), wall = stone.north();
        assertTrue(host.state(standing).is(ModBlocks.VOTIVE_SKULL.get()));
        assertTrue(host.state(wall).is(ModBlocks.VOTIVE_WALL_SKULL.get()));
        assertEquals(Direction.NORTH, host.state(wall).getValue(BlockStateProperties.HORIZONTAL_FACING));
        assertInstanceOf(SkullBlockEntity.class, host.level.getBlockEntity(wall));
        for (BlockPos skull : List.of(standing, wall)) {
            // A freshly placed skull starts lit, and using it with an empty hand puts the candle
            // out.
            assertTrue(host.state(skull).getValue(BlockStateProperties.LIT));
            host.use(skull, Direction.NORTH, ItemStack.EMPTY);
            assertFalse(host.state(skull).getValue(BlockStateProperties.LIT));
        }
        ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL), charge = new ItemStack(Items.FIRE_CHARGE, 2);
        // Relighting costs the igniter: the flint and steel takes 1 damage, and one of the 2 fire
        // charges is used up, leaving 1.
        host.use(standing, Direction.NORTH, flint);
        host.use(wall, Direction.NORTH, charge);
        assertTrue(host.state(standing).getValue(BlockStateProperties.LIT));
        assertTrue(host.state(wall).getValue(BlockStateProperties.LIT));
        assertEquals(1, flint.getDamageValue());
        assertEquals(1, charge.getCount());
    }

    @Test
    void toolShapelessRecipeWearsTheToolAndBreaksItWhenWornOut(@TempDir Path pack) throws Exception {
        Path dir = Files.createDirectories(pack.resolve("data/test/recipe"));
        Files.writeString(dir.resolve("cut.json"), "{\"type\":\"gardatec:shapeless_tool\",\"category\":\"misc\","
                + "\"ingredients\":[{\"item\":\"minecraft:shears\"},{\"item\":\"minecraft:water_bucket\"}],\"result\":{\"id\":\"minecraft:string\",\"count\":2}}");
        host.addPack(pack);
        ItemStack shears = new ItemStack(Items.SHEARS);
        // The grid holds the bucket in slot 0 and the shears in slot 1, the reverse of the JSON
        // order, which a shapeless recipe has to accept.
        CraftingInput input = CraftingInput.of(2, 1, List.of(new ItemStack(Items.WATER_BUCKET), shears));
        var recipe = host.server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, host.level).orElseThrow().value();
        assertEquals(2, recipe.assemble(input, host.level.registryAccess()).getCount());
        var left = recipe.getRemainingItems(input);
        assertTrue(left.get(0).is(Items.BUCKET)); // other remainders stay vanilla
        assertEquals(1, left.get(1).getDamageValue());
        // At max damage minus 1 the next use wears the shears out, so the remainder in their slot
        // is empty instead of damaged shears.
        shears.setDamageValue(shears.getMaxDamage() - 1);
        assertTrue(recipe.getRemainingItems(CraftingInput.of(2, 1, List.of(new ItemStack(Items.WATER_BUCKET), shears))).get(1).isEmpty());
    }

    @Test
    void everyAdvancementTheCodeNamesCanBeAwarded() throws Exception {
        // Each public field is read as a static String holding an advancement path; a non-static
        // or non-String field would fail here.
        for (Field f : GardatecAdvancements.class.getFields()) {
            String path = (String) f.get(null);
            GardatecAdvancements.award(host.localPlayer, path); // the client's player is skipped
            assertFalse(host.player.getAdvancements().isDone(Gardatec.id(path)), path);
            GardatecAdvancements.award(host.player, path);
            assertTrue(host.player.getAdvancements().isDone(Gardatec.id(path)), path);
            // Each shows in the mod's tab, rooted at feed_radio, with its texts translated.
            var adv = host.server.getAdvancements().get(Gardatec.id(path)).value();
            JsonObject display = adv.display().orElseThrow();
            // feed_radio is the root with no parent; every other advancement hangs directly under
            // it.
            assertEquals(path.equals("feed_radio") ? null : Gardatec.id("feed_radio"), adv.parent().orElse(null));
            assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(display.getAsJsonObject("icon").get("id").getAsString())), path);
            for (String text : List.of("title", "description"))
                assertTrue(Language.getInstance().has(display.getAsJsonObject(text).get("translate").getAsString()), path);
        }
        String background = host.server.getAdvancements().get(Gardatec.id("feed_radio")).value().display().orElseThrow().get("background").getAsString();
        // The background id's path is resolved under the mod's assets, so a path of
        // textures/gui/bg.png would be looked up as /assets/gardatec/textures/gui/bg.png.
        assertNotNull(getClass().getResource("/assets/gardatec/" + ResourceLocation.parse(background).getPath()));
        // An unknown path must not throw; the test fails only if this call does.
        GardatecAdvancements.award(host.player, "no_such_advancement");
    }

    @Test
    void dryLandStructureStartsOnlyWhereTheSurfaceIsNotFluid() {
        // Decodes an empty JSON object with the codec of the type registered as dry_land, which
        // has to yield a DryLandStructure.
        Structure dry = BuiltInRegistries.STRUCTURE_TYPE.get(Gardatec.id("dry_land")).codec().codec()
                .parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow();
        assertInstanceOf(DryLandStructure.class, dry);
        var context = new Structure.GenerationContext(host.level.registryAccess(), new ChunkGenerator(host.level),
                new RandomState(), new ChunkPos(0, 0), host.level, 0);
        // Chunk (0, 0) has its middle column at x 8, z 8; with stone on top at y 5, the start
        // lands one block higher, at y 6.
        host.level.setBlock(new BlockPos(8, 5, 8), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(new BlockPos(8, 6, 8), dry.findValidGenerationPoint(context).orElseThrow().position());
        // The water at y 6 becomes the topmost block of the column, and because it is a fluid no
        // start is found.
        host.level.setBlock(new BlockPos(8, 6, 8), Blocks.WATER.defaultBlockState(), 3);
        assertTrue(dry.findValidGenerationPoint(context).isEmpty());
    }

    @Test
    void classicCubesResourcePackIsOffered() {
        // The first pack the host recorded while booting.
        var added = host.packs.get(0);
        assertEquals(Gardatec.id("resourcepacks/classic_cubes"), added.packLocation());
        // alwaysActive false leaves the pack optional, and TOP places it above the other packs
        // when it is enabled.
        assertFalse(added.alwaysActive());
        assertEquals(Pack.Position.TOP, added.packPosition());
        assertNotNull(getClass().getResource("/resourcepacks/classic_cubes/pack.mcmeta"));
        // Posting the finder event for server data adds nothing, so the pack is offered for client
        // resources only.
        AddPackFindersEvent data = new AddPackFindersEvent(PackType.SERVER_DATA);
        host.modBus.post(data);
        assertTrue(data.getAddedPacks().isEmpty());
    }
}
