package com.gardatec.client;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.registry.ModItems;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 5: the pool search's query rules (PoolSearch): terms, groups, negation, quotes and sigils. */
class PoolSearchTest {
    private static boolean finds(String query, boolean emi, ItemStack stack, String name) {
        return PoolSearch.parse(query, emi).matches(new PoolSearch.Info(stack, FluidStack.EMPTY, name));
    }

    private static boolean finds(String query, String name) {
        return finds(query, false, new ItemStack(Items.IRON_INGOT), name);
    }

    @Test
    void termsGroupsNegationAndQuotes() {
        Host.boot();
        String iron = "iron ingot";
        for (String all : new String[] {"", "  ", "|", "\"\""}) assertTrue(finds(all, iron), all);
        assertTrue(finds("INGOT iron", iron)); // lowercased; words AND in any order
        assertFalse(finds("iron stick", iron));
        assertTrue(finds("stick | iron", iron)); // | ORs groups
        assertFalse(finds("|stick", iron)); // an empty group matches nothing by itself
        assertFalse(finds("-iron", iron));
        assertTrue(finds("-stick iron", iron));
        assertTrue(finds("\"iron ingot\"", iron));
        assertFalse(finds("\"ingot iron\"", iron)); // a phrase keeps its order
        assertTrue(finds("\"on in", iron)); // an unterminated quote runs to the end
        assertFalse(finds("\"ingots", iron)); // ... and keeps its last letter
        assertFalse(finds("-\"on in\"", iron));
        assertTrue(finds("-", "tar-soaked log")); // a lone dash or sigil is a plain word
        assertTrue(finds("@", "a@b"));
    }

    @Test
    void sigilsSearchModIdTagAndTooltip() {
        Host.boot();
        ItemStack log = new ItemStack(ModItems.TAR_SOAKED_LOG.get()), antenna = new ItemStack(ModItems.TAR_ANTENNA.get());
        assertTrue(finds("@gardatec", false, log, "log"));
        assertFalse(finds("@minecraft", false, log, "log"));
        assertTrue(finds("@minecraft", "iron ingot"));
        assertFalse(finds("@iron", "iron ingot")); // the mod, not the id
        assertTrue(finds("&minecraft:iron_in", "x")); // the id, across the colon
        assertFalse(finds("&iron", false, log, "iron")); // not the name
        // JEI style: $ tag, # tooltip; EMI style swaps them. A block item carries its block's tags.
        assertTrue(finds("$tar_conduits", false, log, "log"));
        assertFalse(finds("#tar_conduits", false, log, "log"));
        assertTrue(finds("#tar_conduits", true, log, "log"));
        assertTrue(finds("#\"stack up\"", false, antenna, "antenna"));
        assertFalse(finds("$\"adds reach\"", false, antenna, "antenna"));
        assertTrue(finds("$adds -#missing", true, antenna, "antenna"));
    }
}
