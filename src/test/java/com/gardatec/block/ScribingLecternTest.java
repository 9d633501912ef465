/*
 * Checks the scribing lectern's server-side handling of the three write payloads and the
 * generalize payload. Each test boots a host and writes a pack with a test:rocks tag holding
 * cobblestone and stone, plus a shapeless test:planks recipe turning one oak log into four planks.
 * It then places and opens a lectern and quick-moves five blank contracts into its blank slot.
 * Payloads are sent as if from the client, and one tick lets the server act. Results are read back
 * from the written slot, the blank count and the translated messages the player received.
 */
package com.gardatec.block;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.contract.ContractData;
import com.gardatec.contract.StandingOrder;
import com.gardatec.menu.ScribingLecternMenu;
import com.gardatec.net.GeneralizeContractPayload;
import com.gardatec.net.WriteContractPayload;
import com.gardatec.net.WriteCraftingGridPayload;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModItems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Job 12: the scribing lectern writes processing, crafting-grid and recipe contracts and generalizes a one-input card. */
class ScribingLecternTest {
    static final BlockPos POS = new BlockPos(0, 1, 0);
    /**
     * Names of the tag and recipe that open() writes into the pack.
     */
    static final ResourceLocation PLANKS = ResourceLocation.parse("test:planks"), ROCKS = ResourceLocation.parse("test:rocks");
    @TempDir Path pack;
    Host host;
    /**
     * The server-side menu, taken from the player once the lectern is open.
     */
    ScribingLecternMenu menu;

    /** Places a lectern as a player, opens it and shift-clicks blanks into its left slot. */
    @BeforeEach
    void open() throws Exception {
        host = Host.boot();
        Path d = pack.resolve("data/test");
        Files.writeString(Files.createDirectories(d.resolve("tags/item")).resolve("rocks.json"),
                "{\"values\":[\"minecraft:cobblestone\",\"minecraft:stone\"]}");
        Files.writeString(Files.createDirectories(d.resolve("recipe")).resolve("planks.json"),
                "{\"type\":\"minecraft:crafting_shapeless\",\"ingredients\":[{\"item\":\"minecraft:oak_log\"}],\"result\":{\"id\":\"minecraft:oak_planks\",\"count\":4}}");
        host.addPack(pack);
        host.player.setPos(0.5, 1, 2.5);
        host.level.setBlock(POS.below(), Blocks.STONE.defaultBlockState(), 3);
        // Using the lectern item on the stone places the lectern at POS. The player stands to the
        // south, which suits the empty-hand use on its south face that opens it.
        host.use(POS.below(), Direction.UP, new ItemStack(ModItems.SCRIBING_LECTERN.get()));
        host.use(POS, Direction.SOUTH, ItemStack.EMPTY);
        host.tick();
        menu = (ScribingLecternMenu) host.player.containerMenu;
        host.player.getInventory().setItem(9, new ItemStack(ModItems.BLANK_CONTRACT.get(), 5));
        // Menu slot 2 is expected to map to inventory slot 9 here; quick-moving it sends all five
        // blanks to the blank slot, as the first test's count checks.
        menu.clicked(2, 0, ClickType.QUICK_MOVE, host.player);
    }

    /**
     * One tick is enough for the server to process the payload, so assertions made right after see
     * its result.
     */
    void send(CustomPacketPayload p) { PacketDistributor.sendToServer(p); host.tick(); }

    ItemStack written() { return menu.getSlot(ScribingLecternMenu.WRITTEN).getItem(); }

    int blanks() { return menu.getSlot(ScribingLecternMenu.BLANK).getItem().getCount(); }

    /** Shift-clicks the written card into the inventory. */
    void take() { menu.clicked(ScribingLecternMenu.WRITTEN, 0, ClickType.QUICK_MOVE, host.player); }

    static ContractData smelt(Item in, Item out) {
        return ContractData.of(List.of(List.of(new ItemStack(in))), List.of(new ItemStack(out)));
    }

    static List<ItemStack> grid(Item center) {
        List<ItemStack> g = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        // Index 4 is the centre of the 3 × 3 grid, listed row by row.
        g.set(4, new ItemStack(center));
        return g;
    }

    boolean said(String key) {
        // Matches on translation keys, so the checks do not depend on message wording or language.
        return host.player.receivedMessages.stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t && t.getKey().equals(key));
    }

    @Test
    void writesContractsAndGeneralizes() {
        assertEquals(5, blanks());
        // Two cobblestone per job, which is why generalizing below keeps the count 2 in the
        // standing order.
        ContractData two = ContractData.of(List.of(List.of(new ItemStack(Items.COBBLESTONE, 2))), List.of(new ItemStack(Items.STONE)));
        send(new WriteContractPayload(menu.containerId, two));
        assertEquals(two, written().get(ModDataComponents.CONTRACT.get()));
        assertFalse(written().has(ModDataComponents.CRAFTING_RECIPE.get()));
        assertEquals(4, blanks());
        assertTrue(host.localPlayer.containerMenu.getSlot(ScribingLecternMenu.WRITTEN).getItem().has(ModDataComponents.CONTRACT.get()), "synced to the client");

        send(new GeneralizeContractPayload(menu.containerId, ROCKS));
        assertEquals(StandingOrder.of(ROCKS, 2), written().get(ModDataComponents.STANDING.get()));
        assertFalse(written().has(ModDataComponents.CONTRACT.get()));
        assertEquals(4, blanks(), "generalizing spends no blank");
        take();

        send(new WriteCraftingGridPayload(menu.containerId, grid(Items.OAK_LOG), false));
        // The crafting grid is reduced to its one filled cell, giving a single input slot of oak
        // log.
        assertEquals(List.of(List.of(Items.OAK_LOG)), written().get(ModDataComponents.CONTRACT.get()).inputs().stream()
                .map(a -> a.stream().map(ItemStack::getItem).toList()).toList());
        assertEquals(4, written().get(ModDataComponents.CONTRACT.get()).primaryOutput().getCount());
        assertEquals(PLANKS, written().get(ModDataComponents.CRAFTING_RECIPE.get()));
        assertEquals(Boolean.TRUE, written().get(ModDataComponents.EXACT_ITEMS.get()));
        take();

        // Worked blank count: 5 at the start, 4 after the first write, still 4 after generalizing,
        // 3 after the grid card and 2 after this recipe write.
        send(new WriteContractPayload(menu.containerId, smelt(Items.STICK, Items.PAPER), PLANKS));
        assertEquals(Items.OAK_PLANKS, written().get(ModDataComponents.CONTRACT.get()).primaryOutput().getItem(), "recipe wins over the sent contract");
        assertEquals(PLANKS, written().get(ModDataComponents.CRAFTING_RECIPE.get()));
        assertFalse(written().has(ModDataComponents.EXACT_ITEMS.get()));
        assertEquals(2, blanks());
        // Two cards went to the inventory through take(): the standing order and the grid card.
        assertEquals(2, host.player.getInventory().items.stream().filter(s -> s.is(ModItems.SPIRIT_CONTRACT.get())).count());
        take();
        // Empties the blank slot, so the next write finds no blank.
        menu.clicked(ScribingLecternMenu.BLANK, 0, ClickType.QUICK_MOVE, host.player);
        send(new WriteContractPayload(menu.containerId, smelt(Items.COBBLESTONE, Items.STONE)));
        assertTrue(said("gui.gardatec.lectern.need_blank") && written().isEmpty());
    }

    @Test
    void refusesWithoutSpendingAndSpillsWhenBroken() {
        // Each refusal below must leave the written slot empty and all five blanks in place.
        send(new WriteContractPayload(menu.containerId, ContractData.of(List.of(), List.of(new ItemStack(Items.STONE)))));
        assertTrue(said("gui.gardatec.lectern.nothing"));
        send(new WriteCraftingGridPayload(menu.containerId, grid(Items.STICK), true));
        assertTrue(said("gui.gardatec.lectern.no_recipe"));
        // test:none names no recipe, so the lectern answers with the crafting message instead of
        // writing the sent smelt contract.
        send(new WriteContractPayload(menu.containerId, smelt(Items.STICK, Items.PAPER), ResourceLocation.parse("test:none")));
        assertTrue(said("gui.gardatec.lectern.crafting"));
        assertTrue(written().isEmpty());
        assertEquals(5, blanks());

        send(new WriteCraftingGridPayload(menu.containerId, grid(Items.OAK_LOG), true));
        send(new GeneralizeContractPayload(menu.containerId, ROCKS));
        assertFalse(written().has(ModDataComponents.STANDING.get()) || said("gui.gardatec.lectern.bad_tag"), "a crafting card is never generalized");
        // The written slot still holds the crafting card, so this write is refused and the blank
        // count stays at 4.
        send(new WriteContractPayload(menu.containerId, smelt(Items.COBBLESTONE, Items.STONE)));
        assertTrue(said("gui.gardatec.lectern.take_written"));
        assertEquals(4, blanks());
        take();
        send(new WriteContractPayload(menu.containerId, smelt(Items.STICK, Items.PAPER)));
        send(new GeneralizeContractPayload(menu.containerId, ROCKS));
        assertTrue(said("gui.gardatec.lectern.bad_tag"), "sticks are no rocks");
        assertTrue(written().has(ModDataComponents.CONTRACT.get()));

        // Breaking with drops spills the slots: 3 blanks are left after the stick card spent the
        // fourth, and that card drops with its contract.
        host.level.destroyBlock(POS, true, null, 512);
        List<ItemStack> drops = host.level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(2)).stream().map(ItemEntity::getItem).toList();
        assertTrue(drops.stream().anyMatch(s -> s.is(ModItems.BLANK_CONTRACT.get()) && s.getCount() == 3));
        assertTrue(drops.stream().anyMatch(s -> s.has(ModDataComponents.CONTRACT.get())));
    }
}
