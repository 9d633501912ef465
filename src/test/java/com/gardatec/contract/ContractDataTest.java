/*
 * Tests the rules of ContractData: how of normalises and caps its lists, how tags are kept,
 * checked and stored, and how both codecs and equality behave. It also tests how inputsFor widens
 * a slot by its tag and by loosely matching variants in stock. Before each test, boot starts a
 * fresh Host and adds a pack with two item tags. test:rocks holds cobblestone and stone; test:many
 * holds exactly the items in MANY. The s and one helpers build a single stack and a
 * one-alternative slot.
 */
package com.gardatec.contract;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.network.ItemKey;
import com.gardatec.network.LooseMatch;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModItems;
import io.netty.buffer.Unpooled;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Rules under jobs 12-15: ContractData normalising, tags, codecs and equality; loose matching of stocked variants. */
class ContractDataTest {
    /**
     * Seventeen items, more than the slot keeps as alternatives, so of must cut this list.
     * test:many lists exactly these, so the cut slot keeps that tag.
     */
    static final List<Item> MANY = List.of(Items.STONE, Items.COBBLESTONE, Items.DIRT, Items.OAK_LOG, Items.OAK_PLANKS, Items.GLASS,
            Items.STICK, Items.COAL, Items.CHARCOAL, Items.REDSTONE, Items.IRON_INGOT, Items.GOLD_INGOT, Items.DIAMOND,
            Items.BONE, Items.STRING, Items.PAPER, Items.BOOK);
    @TempDir Path pack;
    Host host;

    @BeforeEach
    void boot() throws Exception {
        host = Host.boot();
        Path tags = Files.createDirectories(pack.resolve("data/test/tags/item"));
        Files.writeString(tags.resolve("rocks.json"), "{\"values\":[\"minecraft:cobblestone\",\"minecraft:stone\"]}");
        // Each item's registry key is quoted and joined with commas into the tag's values array.
        Files.writeString(tags.resolve("many.json"), "{\"values\":[" + String.join(",",
                MANY.stream().map(i -> "\"" + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(i) + "\"").toList()) + "]}");
        host.addPack(pack);
    }

    static ItemStack s(Item i, int n) { return new ItemStack(i, n); }

    static List<ItemStack> one(Item i) { return List.of(new ItemStack(i)); }

    @Test
    void ofDropsEmptiesCapsListsAndKeepsTheTagOfCutAlternatives() {
        List<List<ItemStack>> ins = new java.util.ArrayList<>();
        // An input whose only alternative is empty is dropped entirely, so MANY becomes input 0
        // and the first stick slot becomes input 1.
        ins.add(List.of(ItemStack.EMPTY));
        ins.add(MANY.stream().map(ItemStack::new).toList());
        // Twenty more inputs each pair an empty stack with sticks 1 to 20. After dropping empties
        // that is 21 inputs in all, cut to MAX_INPUTS.
        for (int i = 0; i < 20; i++) ins.add(List.of(ItemStack.EMPTY, s(Items.STICK, i + 1)));
        // One empty output followed by twelve paper stacks: the empty one is dropped and the rest
        // is cut to MAX_OUTPUTS.
        var outs = Stream.concat(Stream.of(ItemStack.EMPTY), Collections.nCopies(12, s(Items.PAPER, 1)).stream()).toList();
        var fluids = Collections.nCopies(6, new FluidStack(Fluids.WATER, 100));
        // The fluid input list holds only an empty stack and comes out empty; the six water
        // outputs are cut to MAX_FLUIDS.
        ContractData c = ContractData.of(ins, outs, List.of(FluidStack.EMPTY), fluids);
        assertEquals(ContractData.MAX_INPUTS, c.inputs().size());
        assertEquals(ContractData.MAX_ALTERNATIVES, c.inputs().get(0).size());
        assertEquals("test:many", c.tags().get(0), "cut alternatives keep their exact tag");
        assertEquals(1, c.inputs().get(1).size(), "empty alternatives are dropped");
        assertEquals(ContractData.MAX_INPUTS, c.tags().size());
        assertEquals(ContractData.MAX_OUTPUTS, c.outputs().size());
        assertTrue(c.fluidInputs().isEmpty());
        assertEquals(ContractData.MAX_FLUIDS, c.fluidOutputs().size());
        assertNull(ContractData.exactTag(List.of(s(Items.STONE, 1), s(Items.COBBLESTONE, 1), s(Items.DIRT, 1))), "no tag holds exactly these");

        // Three tags for two inputs: the null becomes "" and the surplus "z:w" is cut, so the tags
        // line up one-to-one with the inputs.
        ContractData padded = new ContractData(List.of(one(Items.STONE), one(Items.DIRT)), one(Items.GLASS), java.util.Arrays.asList(null, "x:y", "z:w"));
        assertEquals(List.of("", "x:y"), padded.tags());
        // A contract with no inputs is not valid, and one with no outputs cannot be ordered.
        assertFalse(ContractData.of(List.of(), one(Items.GLASS)).isValid());
        assertFalse(ContractData.of(List.of(one(Items.STONE)), List.of()).orderable());
        // perOp gives 250 from a single water output of 250, and 4 from four glass.
        assertEquals(250, ContractData.of(List.of(one(Items.STONE)), List.of(), List.of(), List.of(new FluidStack(Fluids.WATER, 250))).perOp());
        assertEquals(4, ContractData.of(List.of(one(Items.STONE)), List.of(s(Items.GLASS, 4))).perOp());
    }

    @Test
    void checkedTagsDropsTagsThatNoLongerHoldTheSlot() {
        // Cobblestone is in test:rocks and keeps its tag; dirt is not, and test:gone names no
        // loaded tag, so both become "".
        ContractData c = new ContractData(List.of(one(Items.COBBLESTONE), one(Items.DIRT), one(Items.STONE)), one(Items.GLASS),
                List.of("test:rocks", "test:rocks", "test:gone"));
        assertEquals(List.of("test:rocks", "", ""), c.checkedTags().tags());
        ContractData ok = new ContractData(List.of(one(Items.STONE)), one(Items.GLASS), List.of("test:rocks"));
        // When every tag still holds, checkedTags returns the same instance rather than a copy.
        assertSame(ok, ok.checkedTags());
        // A malformed tag id gives null from tagFor instead of failing.
        assertNull(new ContractData(List.of(one(Items.STONE)), one(Items.GLASS), List.of("Not A Tag!")).tagFor(0));
    }

    @Test
    void codecsRoundTripAndRejectBadCounts() {
        ContractData c = new ContractData(List.of(List.of(s(Items.COAL, 2), s(Items.CHARCOAL, 2)), one(Items.STICK)),
                List.of(s(Items.BLAZE_ROD, 1)), List.of("", "test:rocks"),
                List.of(new FluidStack(Fluids.WATER, 500)), List.of(new FluidStack(Fluids.LAVA, 100)));
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), host.level.registryAccess());
        // A stream round trip must keep equality, the tag list and the hash code.
        ContractData.STREAM_CODEC.encode(buf, c);
        ContractData back = ContractData.STREAM_CODEC.decode(buf);
        assertEquals(c, back);
        assertEquals(c.tags(), back.tags());
        assertEquals(c.hashCode(), back.hashCode());
        ItemStack card = new ItemStack(ModItems.SPIRIT_CONTRACT.get());
        card.set(ModDataComponents.CONTRACT.get(), c);
        // Saving the card to NBT and parsing it back must keep the component equal, which covers
        // the persistent codec too.
        assertEquals(c, ItemStack.parseOptional(host.level.registryAccess(),
                (net.minecraft.nbt.CompoundTag) card.save(host.level.registryAccess())).get(ModDataComponents.CONTRACT.get()));

        // The reused buffer is cleared and an input count one above MAX_INPUTS is written, so
        // decoding throws IllegalArgumentException.
        buf.clear();
        buf.writeVarInt(ContractData.MAX_INPUTS + 1);
        assertThrows(IllegalArgumentException.class, () -> ContractData.STREAM_CODEC.decode(buf));

        // The same two alternatives in swapped order give a different contract, and tags and
        // fluids count towards equality too.
        ContractData swapped = new ContractData(List.of(List.of(s(Items.CHARCOAL, 2), s(Items.COAL, 2)), one(Items.STICK)),
                c.outputs(), c.tags(), c.fluidInputs(), c.fluidOutputs());
        assertNotEquals(c, swapped, "alternatives are compared in order");
        assertNotEquals(c, new ContractData(c.inputs(), c.outputs(), List.of(), c.fluidInputs(), c.fluidOutputs()), "tags count");
        assertNotEquals(c, new ContractData(c.inputs(), c.outputs(), c.tags(), List.of(), c.fluidOutputs()), "fluids count");
    }

    @Test
    void inputsWidenByTagAndLooseMatch() {
        // The worn stick carries damage 3 and the named stick a custom name. Stock holds stone,
        // named, worn and plain sticks, 10 of each.
        ItemStack worn = s(Items.STICK, 1);
        worn.set(DataComponents.DAMAGE, 3);
        ItemStack named = s(Items.STICK, 1);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Lucky"));
        Map<ItemKey, Long> stock = new LinkedHashMap<>();
        for (ItemStack k : List.of(s(Items.STONE, 1), named, worn, s(Items.STICK, 1))) stock.put(ItemKey.of(k), 10L);
        // Slot 0 is cobblestone ×3 tagged test:rocks, slot 1 a plain stick ×2, and slot 2 only the
        // worn stick.
        ContractData c = new ContractData(List.of(List.of(s(Items.COBBLESTONE, 3)), List.of(s(Items.STICK, 2)), List.of(worn)),
                one(Items.GLASS), List.of("test:rocks"));
        List<List<ItemStack>> in = c.inputsFor(stock);
        // Slot 0 widens through its tag: cobblestone first, then stone from stock at the slot's
        // count of 3.
        assertEquals(List.of(Items.COBBLESTONE, Items.STONE), in.get(0).stream().map(ItemStack::getItem).toList());
        assertEquals(3, in.get(0).get(1).getCount(), "tag members come at the slot's count");
        // Slot 1 grows to three entries: the plain stick, the worn stick at count 2, and the named
        // stick last.
        assertEquals(3, in.get(1).size());
        assertTrue(ItemStack.matches(in.get(1).get(1), worn.copyWithCount(2)), "a stamped variant joins a plain alternative");
        assertTrue(ItemStack.isSameItemSameComponents(in.get(1).get(2), named), "precious variants go last");
        assertSame(c.inputs().get(2), in.get(2), "a stamped-only slot is not widened");
        // A custom name marks a stack as precious, while damage does not.
        assertTrue(LooseMatch.isPrecious(named) && !LooseMatch.isPrecious(worn));
    }
}
