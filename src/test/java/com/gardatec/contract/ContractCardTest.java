/*
 * Builds Spirit Contract stacks and checks the names and tooltip lines they show, then the
 * clone_contract crafting recipe. The card helper stores ContractData on a plain contract stack.
 * The tooltip helper renders the lines without a player. The name helper takes item names from the
 * loaded language, so the expected strings do not depend on hard-coded names. The grid helper pads
 * the given cells into a 3x3 CraftingInput, which both the recipe lookup and the recipe's assemble
 * receive.
 */
package com.gardatec.contract;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.Gardatec;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModItems;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 13: a Spirit Contract's name and tooltip; cloning a contract onto blanks by crafting. */
class ContractCardTest {
    /**
     * Only the CONTRACT component is set; crafting recipe, exact flag, standing order and custom
     * name stay unset unless a test adds them.
     */
    static ItemStack card(ContractData data) {
        ItemStack s = new ItemStack(ModItems.SPIRIT_CONTRACT.get());
        s.set(ModDataComponents.CONTRACT.get(), data);
        return s;
    }

    static List<String> tooltip(ItemStack s) {
        // An empty tooltip context, a null player and the NORMAL flag keep the lines free of
        // world, player or advanced-tooltip details.
        return s.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    static String name(Item i) { return new ItemStack(i).getHoverName().getString(); }

    @Test
    void cardNamesAndTooltips() {
        Host.boot();
        // Input 0 has two alternatives, coal ×2 and charcoal ×2, so its line reads "2× coal or 1
        // more". The title takes the first output, a blaze rod.
        ItemStack card = card(ContractData.of(List.of(List.of(new ItemStack(Items.COAL, 2), new ItemStack(Items.CHARCOAL, 2)),
                List.of(new ItemStack(Items.STICK))), List.of(new ItemStack(Items.BLAZE_ROD), new ItemStack(Items.BONE, 3))));
        assertEquals(List.of("Spirit Contract: " + name(Items.BLAZE_ROD), "Takes:", "  2× " + name(Items.COAL) + " or 1 more",
                "  1× " + name(Items.STICK), "Gives:", "  1× " + name(Items.BLAZE_ROD), "  3× " + name(Items.BONE),
                "Give it to the Reliquary on the machine that runs it"), tooltip(card));

        ItemStack standing = card.copy();
        // Adding a STANDING order replaces the title with the tag and the second line with its
        // per-operation count.
        standing.set(ModDataComponents.STANDING.get(), StandingOrder.of(ResourceLocation.parse("c:rods"), 4));
        assertEquals("Standing Contract: #c:rods", tooltip(standing).get(0));
        assertEquals("Loads 4× any #c:rods per operation", tooltip(standing).get(1));

        ItemStack blank = new ItemStack(ModItems.SPIRIT_CONTRACT.get());
        assertEquals(List.of("Spirit Contract", "Nothing written"), tooltip(blank));
        // The contract lists an output but no inputs, and it still takes the plain unwritten name.
        assertTrue(card(ContractData.of(List.of(), List.of(new ItemStack(Items.STONE)))).getHoverName().getString().equals("Spirit Contract"),
                "a card with no inputs reads as unwritten");
    }

    @Test
    void cloningCopiesTheCardAndKeepsTheOriginal() {
        Host host = Host.boot();
        ItemStack card = card(ContractData.of(List.of(List.of(new ItemStack(Items.OAK_LOG))), List.of(new ItemStack(Items.OAK_PLANKS, 4))));
        card.set(ModDataComponents.CRAFTING_RECIPE.get(), Gardatec.id("planks"));
        card.set(ModDataComponents.EXACT_ITEMS.get(), true);
        // The custom name is set here so the test can check below that the copy does not keep it.
        card.set(DataComponents.CUSTOM_NAME, Component.literal("Mine"));
        ItemStack blank = new ItemStack(ModItems.BLANK_CONTRACT.get());

        // Cells 0 to 3 hold blank, empty, card and blank in row order; the grid helper fills the
        // other five with empty stacks.
        var grid = grid(blank, ItemStack.EMPTY, card, blank);
        var recipe = host.level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, grid, host.level).orElseThrow();
        assertEquals(Gardatec.id("clone_contract"), recipe.id());
        ItemStack copy = recipe.value().assemble(grid, host.level.registryAccess());
        assertEquals(card.get(ModDataComponents.CONTRACT.get()), copy.get(ModDataComponents.CONTRACT.get()));
        assertEquals(Gardatec.id("planks"), copy.get(ModDataComponents.CRAFTING_RECIPE.get()));
        assertEquals(Boolean.TRUE, copy.get(ModDataComponents.EXACT_ITEMS.get()));
        assertFalse(copy.has(DataComponents.CUSTOM_NAME));
        // The remaining items are indexed by cell, so the card comes back in cell 2 and the blanks
        // in cells 0 and 3 leave nothing.
        var left = recipe.value().getRemainingItems(grid);
        assertTrue(ItemStack.matches(card, left.get(2)), "the original comes back");
        assertTrue(left.get(0).isEmpty() && left.get(3).isEmpty(), "blanks are used");
        StandingOrder rods = StandingOrder.of(ResourceLocation.parse("c:rods"), 4);
        ItemStack order = new ItemStack(ModItems.SPIRIT_CONTRACT.get());
        order.set(ModDataComponents.STANDING.get(), rods);
        // A card holding only a standing order, with one blank, also clones, and its STANDING
        // component is carried over.
        assertEquals(rods, recipe.value().assemble(grid(order, blank), host.level.registryAccess()).get(ModDataComponents.STANDING.get()));

        // Rejected grids: a card alone, two cards with a blank, a card and blank with paper, and
        // an unwritten contract with a blank.
        for (var bad : List.of(grid(card), grid(card, card, blank), grid(card, blank, new ItemStack(Items.PAPER)),
                grid(new ItemStack(ModItems.SPIRIT_CONTRACT.get()), blank)))
            assertTrue(host.level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, bad, host.level).isEmpty());
    }

    static CraftingInput grid(ItemStack... cells) {
        // Given cells fill the grid in row order, and the rest are padded with empty stacks up to
        // nine.
        List<ItemStack> all = new ArrayList<>(Arrays.asList(cells));
        while (all.size() < 9) all.add(ItemStack.EMPTY);
        return CraftingInput.of(3, 3, all);
    }
}
