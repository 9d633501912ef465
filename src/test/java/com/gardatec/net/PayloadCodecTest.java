/*
 * Tests the stream codecs of the font's network payloads by encoding values and decoding them
 * back, and by handing decoders hand-written headers. Round trips check that long counts, fluid
 * entries, flags, actions and stacks survive, and that oversized lists are cut down when encoding.
 * Hand-written buffers made with buf() put bad page numbers, list lengths and string lengths
 * straight onto the wire and expect IllegalArgumentException from the decoder.
 */
package com.gardatec.net;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.registry.ModFluids;
import io.netty.buffer.Unpooled;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 5-10 and 32: the payload codecs carry the font's contents, actions and choices, and their decoders reject bad counts, pages and lengths. */
class PayloadCodecTest {
    Host host;

    @BeforeEach
    void boot() { host = Host.boot(); }

    private RegistryFriendlyByteBuf buf(int... varInts) {
        // Bound to the level's registry access, which the item and fluid codecs need; any varInts
        // given are written first to form a hand-made header.
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), host.level.registryAccess());
        for (int v : varInts) buf.writeVarInt(v);
        return buf;
    }

    private <T> T trip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        var buf = buf();
        // The same buffer is written and then read, so the result shows exactly what the codec
        // keeps.
        codec.encode(buf, value);
        return codec.decode(buf);
    }

    private static void rejects(StreamCodec<RegistryFriendlyByteBuf, ?> codec, RegistryFriendlyByteBuf buf) {
        // Any other exception, or none, fails the test.
        assertThrows(IllegalArgumentException.class, () -> codec.decode(buf));
    }

    @Test
    void contentsPagesRoundTripWithinBounds() {
        var tar = ContentsPayload.Entry.ofFluid(new FluidStack(ModFluids.TAR.get(), 1000), 5000);
        var p = trip(ContentsPayload.STREAM_CODEC, new ContentsPayload(3, 1, 2, true,
                List.of(new ContentsPayload.Entry(new ItemStack(Items.STICK), 5_000_000_000L), tar), 4, true));
        assertEquals(List.of(3, 1, 2, 4), List.of(p.containerId(), p.page(), p.pages(), p.inventories()));
        assertTrue(p.delta() && p.canCraft());
        assertEquals(5_000_000_000L, p.entries().get(0).count());
        assertTrue(p.entries().get(1).isFluid());
        assertEquals(1000, p.entries().get(1).fluid().getAmount());
        // header: id, page, pages, delta, inventories, canCraft, size
        assertEquals(4095, ContentsPayload.STREAM_CODEC.decode(buf(1, 4095, 4096, 0, 1, 0, 0)).page());
        // Refused, in order: a page equal to the page count, zero pages, 4097 pages, a negative
        // page, and an entry count of 1,000,001.
        rejects(ContentsPayload.STREAM_CODEC, buf(1, 3, 3, 0, 1, 0, 0));
        rejects(ContentsPayload.STREAM_CODEC, buf(1, 0, 0, 0, 1, 0, 0));
        rejects(ContentsPayload.STREAM_CODEC, buf(1, 0, 4097, 0, 1, 0, 0));
        rejects(ContentsPayload.STREAM_CODEC, buf(1, -1, 2, 0, 1, 0, 0));
        rejects(ContentsPayload.STREAM_CODEC, buf(1, 0, 1, 0, 1, 0, 1_000_001));
    }

    @Test
    void recipeChoicesAreCappedBothWays() {
        var ids = Collections.nCopies(40, ResourceLocation.fromNamespaceAndPath("t2", "r"));
        var p = trip(RecipeChoicesPayload.STREAM_CODEC,
                new RecipeChoicesPayload(2, ids, Collections.nCopies(35, new ItemStack(Items.PAPER)), 39));
        assertEquals(32, p.ids().size());
        assertEquals(32, p.outputs().size());
        assertEquals(39, p.selected());
        // With no outputs, the ids also come back empty.
        assertEquals(List.of(), trip(RecipeChoicesPayload.STREAM_CODEC, new RecipeChoicesPayload(2, ids, List.of(), -1)).ids());
        // A header declaring 33 choices is refused when decoding, so the cap of 32 also holds for
        // data not written by this codec.
        rejects(RecipeChoicesPayload.STREAM_CODEC, buf(2, 33));
        assertEquals("t2:r", trip(ChooseRecipePayload.STREAM_CODEC, new ChooseRecipePayload(2, ids.get(0))).recipe().toString());
    }

    @Test
    void actionsFallBackOnUnknownIdsAndKeepTheirStacks() {
        // Unknown action ids, both too large and negative, decode to a fallback action rather than
        // failing.
        assertEquals(FontActionPayload.Action.TAKE_STACK, FontActionPayload.STREAM_CODEC.decode(buf(1, 99, 0)).action());
        assertEquals(FontActionPayload.Action.TAKE_STACK, FontActionPayload.STREAM_CODEC.decode(buf(1, -1, 0)).action());
        assertEquals(FluidActionPayload.Action.FILL, FluidActionPayload.STREAM_CODEC.decode(buf(1, 7, 0)).action());
        var f = trip(FontActionPayload.STREAM_CODEC, new FontActionPayload(1, FontActionPayload.Action.TOGGLE_POOL_OFFERINGS, new ItemStack(Items.STICK, 5)));
        assertEquals(FontActionPayload.Action.TOGGLE_POOL_OFFERINGS, f.action());
        assertEquals(5, f.proto().getCount());
        var l = trip(FluidActionPayload.STREAM_CODEC, new FluidActionPayload(1, FluidActionPayload.Action.POUR_CARRIED, FluidStack.EMPTY));
        assertEquals(FluidActionPayload.Action.POUR_CARRIED, l.action());
        assertTrue(l.fluid().isEmpty());
    }

    @Test
    void gridMachineTrayAndNameDecodersRejectOversizedLists() {
        // A declared length of 257 is refused.
        rejects(FillGridPayload.STREAM_CODEC, buf(1, 0, 257));
        var grid = trip(FillGridPayload.STREAM_CODEC, new FillGridPayload(1, List.of(List.of(ItemStack.EMPTY, new ItemStack(Items.STICK, 9))), true));
        assertEquals(9, grid.slots().size());
        // One slot list is given and nine come back. The nine sticks come back as one, and the
        // empty stack is dropped.
        assertEquals(1, grid.slots().get(0).get(0).getCount()); // empties dropped, counts sent as one
        var fill = buf(1);
        fill.writeBlockPos(BlockPos.ZERO);
        fill.writeVarInt(17);
        // 17 item inputs are refused, as are 5 fluids below; encoding 20 inputs and 6 fluids keeps
        // 16 and 4.
        rejects(MachineFillPayload.STREAM_CODEC, fill);
        var fluids = buf(1);
        fluids.writeBlockPos(BlockPos.ZERO);
        fluids.writeVarInt(0);
        fluids.writeVarInt(5);
        rejects(MachineFillPayload.STREAM_CODEC, fluids);
        var m = trip(MachineFillPayload.STREAM_CODEC, new MachineFillPayload(1, BlockPos.ZERO,
                Collections.nCopies(20, List.of(new ItemStack(Items.STICK))), Collections.nCopies(6, new FluidStack(ModFluids.TAR.get(), 1))));
        assertEquals(List.of(16, 4), List.of(m.inputs().size(), m.fluids().size()));
        var tray = buf(1, 0, 0, 0, 1, 1, 1); // one machine with 65 contract slots
        tray.writeBlockPos(BlockPos.ZERO);
        tray.writeVarInt(0);
        tray.writeBoolean(false);
        tray.writeVarInt(0);
        tray.writeVarInt(65);
        // One machine declaring 65 contract slots is refused.
        rejects(TrayPayload.STREAM_CODEC, tray);
        var name = buf(1);
        name.writeUtf("n".repeat(129));
        // A 129-character name is refused.
        rejects(RenameReliquaryPayload.STREAM_CODEC, name);
        // A view of -1 survives the round trip unchanged.
        assertEquals(-1, trip(TrayActionPayload.STREAM_CODEC, new TrayActionPayload(1, TrayActionPayload.Action.SELECT, BlockPos.ZERO, -1, 2)).view());
    }
}
