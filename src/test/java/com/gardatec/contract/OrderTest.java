/*
 * Runs ordering end to end in a booted host world. world() places a font with spirit beside
 * tar-soaked planks and a barrel of cobblestone as the pool, then opens the font screen. machine()
 * sets a furnace or smoker under a reliquary that is linked to the font and holds a card. Requests
 * go out as client payloads carrying the open menu's id, with one host tick after each. Tests then
 * assert on the font's jobs, orders and spirit, the barrel and machine slots, and the player's
 * chat.
 */
package com.gardatec.contract;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.block.ReliquaryBlockEntity;
import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.block.ShadeBlockEntity;
import com.gardatec.net.JobActionPayload;
import com.gardatec.net.OrderPlanPayload;
import com.gardatec.net.StandingTogglePayload;
import com.gardatec.net.WriteContractPayload;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModItems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Jobs 14 and 15: ordering crafts through contracts (jobs, plans, shades, cancel) and standing orders (feed, pause). */
class OrderTest {
    /**
     * Each machine needs the block above it free, since machine() puts its reliquary there.
     */
    static final BlockPos FONT = new BlockPos(0, 1, 0), BARREL = new BlockPos(2, 1, 0),
            FURNACE = new BlockPos(0, 1, 3), SMOKER = new BlockPos(3, 1, 3);
    /**
     * These are set by world(), which every test calls before it touches the host or the font.
     */
    Host host;
    ScryingFontBlockEntity font;

    /** A font with spirit, tar, a barrel of cobblestone, and an open font screen. */
    void world() {
        host = Host.boot();
        host.player.setPos(1.5, 1, 1.5);
        // Flag 3 updates neighbours and sends the change to clients.
        host.level.setBlock(FONT, ModBlocks.SCRYING_FONT.get().defaultBlockState(), 3);
        host.level.setBlock(FONT.east(), ModBlocks.TAR_SOAKED_PLANKS.get().defaultBlockState(), 3);
        host.level.setBlock(BARREL, Blocks.BARREL.defaultBlockState(), 3);
        // The 64 cobblestone in slot 0 are the pool that jobs and orders draw from, and finished
        // output is later checked in slot 1.
        barrel().setItem(0, new ItemStack(Items.COBBLESTONE, 64));
        font = (ScryingFontBlockEntity) host.level.getBlockEntity(FONT);
        // Spirit pays for ops, and tests compare it before and after.
        font.addSpirit(1000);
        // Opening the font screen makes id() return the font menu's id for the payloads.
        host.use(FONT, Direction.UP, ItemStack.EMPTY);
        host.tick();
    }

    /** A machine with a reliquary on top, tuned to the font, holding one card. */
    Container machine(BlockPos pos, Block block, ItemStack card) {
        host.level.setBlock(pos, block.defaultBlockState(), 3);
        host.level.setBlock(pos.above(), ModBlocks.RELIQUARY.get().defaultBlockState(), 3);
        var rel = (ReliquaryBlockEntity) host.level.getBlockEntity(pos.above());
        // Binds the reliquary to the font's position and radio id.
        rel.setLink(GlobalPos.of(host.level.dimension(), FONT), font.radioId());
        // Slot 0 is the card index that the payloads name.
        rel.contractInventory().setStackInSlot(0, card);
        host.tick();
        return (Container) host.level.getBlockEntity(pos);
    }

    static ContractData smelt(Item in, Item out) {
        return ContractData.of(List.of(List.of(new ItemStack(in))), List.of(new ItemStack(out)));
    }

    /**
     * Sets the contract component directly, skipping the lectern that written() goes through.
     */
    static ItemStack card(Item in, Item out) {
        ItemStack card = new ItemStack(ModItems.SPIRIT_CONTRACT.get());
        card.set(ModDataComponents.CONTRACT.get(), smelt(in, out));
        return card;
    }

    /** Writes a card at a scribing lectern, as a player does, and takes it. */
    ItemStack written(ContractData data) {
        BlockPos lectern = new BlockPos(-2, 1, 2);
        host.level.setBlock(lectern.below(), Blocks.STONE.defaultBlockState(), 3);
        host.use(lectern.below(), Direction.UP, new ItemStack(ModItems.SCRIBING_LECTERN.get()));
        host.use(lectern, Direction.UP, ItemStack.EMPTY);
        host.tick();
        // WriteContractPayload writes onto the blank card placed in slot 0, and the written card
        // is taken from slot 1.
        host.player.containerMenu.getSlot(0).set(new ItemStack(ModItems.BLANK_CONTRACT.get()));
        send(new WriteContractPayload(id(), data));
        ItemStack card = host.player.containerMenu.getSlot(1).remove(1);
        // Reopens the font screen so that later payloads carry the font menu's id again.
        host.use(FONT, Direction.UP, ItemStack.EMPTY);
        host.tick();
        return card;
    }

    /** A cooking recipe from a data pack, 40 ticks a cook. */
    void cooks(String type, String in, String out) throws Exception {
        Path dir = Files.createDirectories(pack.resolve("data/test/recipe"));
        // A cooking time of 40 ticks sets the waits used below, so 3 smelts take 120 ticks.
        Files.writeString(dir.resolve(type + ".json"), "{\"type\":\"minecraft:" + type + "\",\"ingredient\":{\"item\":\"minecraft:" + in
                + "\"},\"result\":{\"id\":\"minecraft:" + out + "\"},\"cookingtime\":40}");
        host.addPack(pack);
    }

    Container barrel() { return (Container) host.level.getBlockEntity(BARREL); }

    /**
     * The tick lets the server handle the payload before the caller asserts.
     */
    void send(CustomPacketPayload p) { PacketDistributor.sendToServer(p); host.tick(); }

    int id() { return host.player.containerMenu.containerId; }

    boolean said(String key) {
        return host.player.receivedMessages.stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t && t.getKey().equals(key));
    }

    @Test
    void jobLoadsFurnaceFromPoolIsCreditedAndCancels() throws Exception {
        world();
        cooks("smelting", "cobblestone", "stone");
        Container furnace = machine(FURNACE, Blocks.FURNACE, written(smelt(Items.COBBLESTONE, Items.STONE)));
        int spirit = font.spirit();
        // Asks for 3 ops of the card in slot 0 of the reliquary above FURNACE.
        send(JobActionPayload.request(id(), FURNACE, 0, 3));
        assertEquals(1, font.jobs().size());
        // After 20 ticks, 3 cobblestone sit in the furnace, leaving 61 of 64 in the barrel. Spirit
        // has dropped by 3 for the ops and 4 for the fire.
        host.tick(20);
        assertEquals(3, furnace.getItem(0).getCount());
        assertEquals(61, barrel().getItem(0).getCount());
        assertEquals(spirit - 3 - 4, font.spirit(), "one spirit per operation, four for the spirit fire");
        host.tick(120); // the furnace smelts
        assertTrue(furnace.getItem(0).isEmpty() && furnace.getItem(2).isEmpty());
        // The 3 stone drain into barrel slot 1, after which the credited job leaves the list.
        assertEquals(3, barrel().getItem(1).getCount(), "output drained to the pool");
        assertTrue(font.jobs().isEmpty(), "credited job is done");
        assertTrue(host.player.getAdvancements().getOrStartProgress(host.server.getAdvancements().get(com.gardatec.Gardatec.id("first_order"))).isDone());

        // Two queued jobs with one cancelled by id leave one job, and cancelAll then clears the
        // rest.
        send(JobActionPayload.request(id(), FURNACE, 0, 1));
        send(JobActionPayload.request(id(), FURNACE, 0, 1));
        send(JobActionPayload.cancel(id(), font.jobs().get(0).id()));
        assertEquals(1, font.jobs().size());
        send(JobActionPayload.request(id(), FURNACE, 0, 1));
        send(JobActionPayload.cancelAll(id()));
        assertTrue(font.jobs().isEmpty());
        // 99 ops need more cobblestone than the pool holds, so the request is refused with the
        // short message.
        send(JobActionPayload.request(id(), FURNACE, 0, 99));
        assertTrue(said("gui.gardatec.job.short"), "59 cobblestone cannot make 99");
    }

    @Test
    void planRunsThroughAShadeAndFinishes() throws Exception {
        world();
        cooks("smelting", "cobblestone", "stone");
        cooks("smoking", "stone", "glass");
        Container furnace = machine(FURNACE, Blocks.FURNACE, card(Items.COBBLESTONE, Items.STONE));
        Container smoker = machine(SMOKER, Blocks.SMOKER, card(Items.STONE, Items.GLASS));
        // With no shade tuned to the font, the plan is refused.
        send(new OrderPlanPayload(id(), SMOKER, 0, 2));
        assertTrue(said("gui.gardatec.order.no_shade"));
        var shade = shade();

        // The plan becomes one order with two jobs, stone before glass, and the shade is bound to
        // that order.
        send(new OrderPlanPayload(id(), SMOKER, 0, 2));
        assertEquals(1, font.orders().size());
        assertEquals(2, font.jobs().size(), "stone, then glass");
        assertEquals(font.orders().get(0).id(), shade.orderId());
        // The 2 cobblestone the order needs leave the barrel for the shade at once, taking it from
        // 64 to 62.
        assertEquals(62, barrel().getItem(0).getCount(), "the order's cobblestone moved to the shade");
        host.tick(20);
        // The furnace is loaded from the shade rather than the barrel, which empties the shade.
        assertEquals(2, furnace.getItem(0).getCount(), "loaded from the shade");
        assertTrue(shade.held().isEmpty());
        host.tick(200); // the stone goes through the shade into the smoker
        assertTrue(smoker.getItem(0).isEmpty() && smoker.getItem(2).isEmpty());
        // Once the 2 glass reach barrel slot 1, the order and both jobs are removed, the shade is
        // freed and the done message is sent.
        assertTrue(font.orders().isEmpty() && font.jobs().isEmpty());
        assertTrue(shade.free());
        assertTrue(said("message.gardatec.order.done"));
        assertEquals(2, barrel().getItem(1).getCount());

        // A new 1-op order claims one cobblestone again, and cancelAll puts it back in the barrel
        // and frees the shade.
        send(new OrderPlanPayload(id(), SMOKER, 0, 1));
        assertEquals(61, barrel().getItem(0).getCount());
        send(JobActionPayload.cancelAll(id()));
        assertTrue(shade.free() && font.orders().isEmpty() && font.jobs().isEmpty());
        assertEquals(62, barrel().getItem(0).getCount(), "cancelling gives the claim back");
    }

    /** A shade tuned to the font, placed as a player does. */
    ShadeBlockEntity shade() {
        ItemStack shadeItem = new ItemStack(ModItems.SHADE.get());
        // A sneaking use on the font tunes the shade item. Sneaking is dropped before the item is
        // placed as a block two north of the font.
        host.player.setShiftKeyDown(true);
        host.use(FONT, Direction.UP, shadeItem);
        host.player.setShiftKeyDown(false);
        BlockPos shadePos = new BlockPos(0, 1, -2);
        host.level.setBlock(shadePos.below(), Blocks.STONE.defaultBlockState(), 3);
        host.use(shadePos.below(), Direction.UP, shadeItem);
        host.tick();
        return (ShadeBlockEntity) host.level.getBlockEntity(shadePos);
    }

    @Test
    void planTakesBackEveryOutputThatFilledAnInput() {
        world();
        // Ten oak logs replace the cobblestone as the pool.
        barrel().setItem(0, new ItemStack(Items.OAK_LOG, 10));
        ItemStack burn = new ItemStack(ModItems.SPIRIT_CONTRACT.get()), powder = burn.copy();
        // burn yields a coal and a charcoal per op, while powder draws coal and charcoal in its
        // first input and charcoal in its second. The expected op counts are two burns feeding one
        // powder.
        burn.set(ModDataComponents.CONTRACT.get(), ContractData.of(List.of(List.of(new ItemStack(Items.OAK_LOG))),
                List.of(new ItemStack(Items.COAL), new ItemStack(Items.CHARCOAL))));
        powder.set(ModDataComponents.CONTRACT.get(), ContractData.of(List.of(List.of(new ItemStack(Items.COAL, 2), new ItemStack(Items.CHARCOAL, 2)),
                List.of(new ItemStack(Items.CHARCOAL))), List.of(new ItemStack(Items.BLAZE_POWDER))));
        machine(FURNACE, Blocks.FURNACE, burn);
        machine(SMOKER, Blocks.SMOKER, powder);
        shade();
        send(new OrderPlanPayload(id(), SMOKER, 0, 1));
        assertEquals(List.of(2, 1), font.jobs().stream().map(j -> j.totalOps()).toList(), "a second burn for the charcoal");
    }

    /**
     * JUnit gives each test its own temporary directory, and cooks() and the standing test write
     * data-pack files into it before adding it to the host.
     */
    @TempDir Path pack;

    @Test
    void standingOrderFeedsMachineUntilPaused() throws Exception {
        // Defines the item tag test:rocks holding cobblestone and stone, which the standing order
        // names.
        Path tags = Files.createDirectories(pack.resolve("data/test/tags/item"));
        Files.writeString(tags.resolve("rocks.json"), "{\"values\":[\"minecraft:cobblestone\",\"minecraft:stone\"]}");
        world();
        host.addPack(pack);
        ItemStack card = new ItemStack(ModItems.SPIRIT_CONTRACT.get());
        // The card holds a standing order for the tag instead of a contract.
        card.set(ModDataComponents.STANDING.get(), StandingOrder.of(net.minecraft.resources.ResourceLocation.parse("test:rocks"), 1));
        Container furnace = machine(FURNACE, Blocks.FURNACE, card);
        int spirit = font.spirit();
        // No job is requested, so any cobblestone in the furnace comes from the standing order
        // alone.
        host.tick(25);
        int fed = furnace.getItem(0).getCount();
        assertTrue(fed > 0, "fed with no job ordered");
        // The toggle pauses feeding, and the furnace emptied by hand stays empty for 40 ticks.
        send(new StandingTogglePayload(id(), FURNACE, 0));
        furnace.setItem(0, ItemStack.EMPTY);
        host.tick(40);
        assertTrue(furnace.getItem(0).isEmpty(), "paused");
        // A second toggle resumes feeding, which stops at 16. Spirit falls by one for each item
        // pushed, counting both before and after the pause.
        send(new StandingTogglePayload(id(), FURNACE, 0));
        host.tick(40);
        assertEquals(16, furnace.getItem(0).getCount(), "resumed, up to its buffer");
        assertEquals(spirit - fed - 16, font.spirit(), "one spirit per push");
    }
}
