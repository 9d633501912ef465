package com.gardatec.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Loose matching between recipe alternates and stored items: a plain (component-free) recipe alternate
 * also accepts stored variants of the same item that carry components. It only widens the accepted
 * variants of each ingredient.
 */
public final class LooseMatch {

    /**
     * Widen each ingredient that has a plain alternate to also accept the component-stamped variants of the
     * same item found in {@code stock}. Ingredients without a plain alternate are left untouched.
     */
    public static List<List<ItemStack>> widen(List<List<ItemStack>> inputs, Iterable<ItemKey> stock) {
        return widen(inputs, stock, null);
    }

    /** As {@link #widen(List, Iterable)}, using {@code indexed} if given, else an index built on first need. */
    public static List<List<ItemStack>> widen(List<List<ItemStack>> inputs, Iterable<ItemKey> stock,
                                               @Nullable Map<Item, List<ItemKey>> indexed) {
        Map<Item, List<ItemKey>> byItem = indexed;
        List<List<ItemStack>> out = new ArrayList<>(inputs.size());
        for (List<ItemStack> alts : inputs) {
            boolean hasPlain = false;
            for (ItemStack a : alts) {
                // A stack counts as plain only if it is non-empty and has an empty components
                // patch, so an ingredient of only empty or stamped alternates is never widened.
                hasPlain |= !a.isEmpty() && a.getComponentsPatch().isEmpty();
            }
            if (!hasPlain) {
                out.add(alts);                 // no plain alternate: unchanged
                continue;
            }
            if (byItem == null) {
                byItem = index(stock);         // built on first need, reused after
            }
            List<ItemStack> widened = new ArrayList<>(alts);
            List<ItemStack> precious = new ArrayList<>(); // precious variants go after all others
            // Seeded with the ingredient's own alternates, so a stock variant already listed is
            // not added again, and one reached through two plain alternates is added once.
            Set<ItemKey> seen = new HashSet<>();
            for (ItemStack a : alts) {
                seen.add(ItemKey.of(a));
            }
            for (ItemStack a : alts) {
                if (a.isEmpty() || !a.getComponentsPatch().isEmpty()) {
                    continue;
                }
                // A plain alternate with count 0 still asks for one; each added variant takes the
                // count of the plain alternate it was found through.
                int want = Math.max(1, a.getCount());
                for (ItemKey v : byItem.getOrDefault(a.getItem(), List.of())) {
                    if (seen.add(v)) {
                        (isPrecious(v.proto()) ? precious : widened).add(v.proto().copyWithCount(want));
                    }
                }
            }
            widened.addAll(precious);
            // When nothing was added, the caller's own list is passed on rather than an equal
            // copy.
            out.add(widened.size() == alts.size() ? alts : widened);
        }
        return out;
    }

    /** Single-ingredient convenience. */
    public static List<ItemStack> widenOne(List<ItemStack> alts, Iterable<ItemKey> stock) {
        return widen(List.<List<ItemStack>>of(alts), stock).get(0);
    }

    /**
     * Whether a stack carries enchantments, a custom name, container contents or bundle contents.
     */
    public static boolean isPrecious(ItemStack s) {
        ItemEnchantments ench = s.get(DataComponents.ENCHANTMENTS);
        if (ench != null && !ench.isEmpty()) {
            return true;
        }
        if (s.has(DataComponents.CUSTOM_NAME)) {
            return true;
        }
        ItemContainerContents container = s.get(DataComponents.CONTAINER);
        // A container component holding nothing equals EMPTY and does not make the stack precious.
        if (container != null && !container.equals(ItemContainerContents.EMPTY)) {
            return true;
        }
        BundleContents bundle = s.get(DataComponents.BUNDLE_CONTENTS);
        return bundle != null && !bundle.isEmpty();
    }

    /** Map item -> its component-stamped variants in the stock (plain items excluded). */
    public static Map<Item, List<ItemKey>> index(Iterable<ItemKey> stock) {
        Map<Item, List<ItemKey>> idx = new HashMap<>();
        for (ItemKey k : stock) {
            // Plain entries are left out because the plain alternate itself already matches them.
            if (!k.proto().getComponentsPatch().isEmpty()) {
                idx.computeIfAbsent(k.proto().getItem(), x -> new ArrayList<>()).add(k);
            }
        }
        return idx;
    }

    private LooseMatch() {
    }
}
