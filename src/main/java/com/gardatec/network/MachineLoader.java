package com.gardatec.network;

import com.gardatec.contract.ContractData;
import com.gardatec.registry.ModTags;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Fills a machine's own input and fuel slots (and tanks) from a {@link Source}. Fuel from
 * {@link ModTags#POOL_FUEL} is picked automatically when the machine is not running. It plans first, then
 * extracts; a failure refuses and returns what was already taken.
 */
public final class MachineLoader {
    /** Burn time of one smelting operation. */
    private static final int ONE_SMELT = 200;

    /** Where the loaded items and fluids come from. */
    public interface Source {
        /**
         * load decrements counts in the returned map while planning, so it must be modifiable and
         * not the pool's live state.
         */
        Map<ItemKey, Long> snapshot();
        /**
         * Returns how many were actually removed, from 0 up to max; load treats anything below the
         * planned count as a shortfall.
         */
        int take(ItemStack proto, int max);
        void giveBack(ItemStack stack);
        /** Return an item taken out of the machine; defaults to {@link #giveBack}. */
        default void returnToPool(ItemStack stack) { giveBack(stack); }

        /** As {@link #snapshot()}, but may account for the given recipe inputs. */
        default Map<ItemKey, Long> snapshot(List<List<ItemStack>> inputs) {
            return snapshot();
        }

        /** Amount of {@code fluid} available (0 when there is no pool). */
        default long fluidAmount(FluidStack fluid) {
            return 0L;
        }

        /** Remove up to {@code max} mB of {@code fluid}; returns what was removed. */
        default int drainFluid(FluidStack fluid, int max) {
            return 0;
        }

        /** Return fluid drained for a load that then failed. */
        default void giveBackFluid(FluidStack fluid) {
        }
    }

    /** A machine slot, and whether it is a fuel slot. */
    private record Target(IItemHandler handler, int slot, boolean fuel) {}
    /**
     * proto always has count 1; count is how many to take from the source and insert into the
     * target slot.
     */
    private record Step(Target target, ItemStack proto, int count) {}

    /** Item-only load. */
    @Nullable
    public static Component load(Level level, BoundInventory inv, List<List<ItemStack>> inputs, Source source) {
        return load(level, inv, inputs, List.of(), source);
    }

    /**
     * Fill the machine or do nothing. {@code null} on success, otherwise the refusal message.
     *
     * @param fluids the recipe's tank inputs, drained in exact volume from the source.
     */
    @Nullable
    public static Component load(Level level, BoundInventory inv, List<List<ItemStack>> inputs,
                                 List<FluidStack> fluids, Source source) {
        Component label = inv.state().getBlock().getName();
        if (!inv.alive()) {
            return Component.translatable("gui.gardatec.fill.no_machine");
        }
        List<Target> targets = new ArrayList<>();
        List<BoundInventory.SlotRef> refs = inv.slots();
        for (int i = 0; i < refs.size(); i++) {
            BoundInventory.SlotRef ref = refs.get(i);
            targets.add(new Target(ref.handler(), ref.slot(), inv.role(i) == BoundInventory.Role.FUEL));
        }

        // Fluid tanks are checked before any item is planned: a fluid that cannot be covered refuses first.
        Map<ItemKey, Long> stock = source.snapshot(inputs);
        inputs = LooseMatch.widen(inputs, stock.keySet());
        IFluidHandler tank = null;
        if (!fluids.isEmpty()) {
            tank = level.getCapability(Capabilities.FluidHandler.BLOCK, inv.pos(), null);
            if (tank == null) {
                return Component.translatable("gui.gardatec.fill.no_tanks", label);
            }
            Map<FluidKey, Long> need = new HashMap<>();
            for (FluidStack fluid : fluids) {
                // Repeated entries of one fluid are summed, so two 500 mB water inputs need 1000
                // mB in the source and one 1000 mB simulated fill.
                need.merge(FluidKey.of(fluid), (long) fluid.getAmount(), Long::sum);
            }
            for (Map.Entry<FluidKey, Long> e : need.entrySet()) {
                FluidStack fluid = e.getKey().proto();
                if (source.fluidAmount(fluid) < e.getValue()) {
                    return Component.translatable("gui.gardatec.fill.missing", fluid.getHoverName());
                }
                // The sum is a long; the tank takes an int, so it is clamped rather than cast,
                // which could wrap negative.
                int amount = (int) Math.min(Integer.MAX_VALUE, e.getValue());
                // Simulate only: nothing leaves the source until every item and fluid has been
                // planned.
                if (tank.fill(fluid.copyWithAmount(amount), IFluidHandler.FluidAction.SIMULATE) < amount) {
                    return Component.translatable("gui.gardatec.fill.refused", label, fluid.getHoverName());
                }
            }
        }

        List<Step> plan = new ArrayList<>();
        // Each slot receives at most one step, across kept, consumed and fuel steps alike.
        Set<Target> used = new HashSet<>();

        // Kept inputs are planned first; consumed inputs are collected and planned after.
        List<List<ItemStack>> consumed = new ArrayList<>();
        for (List<ItemStack> ing : inputs) {
            if (!ContractData.staysInMachine(ing)) {
                consumed.add(ing);
            } else if (!holdsAny(refs, ing)) {
                // A kept input the machine does not already hold goes into a free input slot, swapping out
                // another kept item if that is what blocks it.
                Step keep = keptStep(targets, used, ing, stock);
                // The swap, tried only when some alternate is in stock, moves the held item to the
                // pool immediately, before planning continues.
                if (keep == null && ing.stream().anyMatch(a -> stock.getOrDefault(ItemKey.of(a), 0L) > 0)
                        && swapOutKept(refs, ing, source)) {
                    keep = keptStep(targets, used, ing, stock);
                }
                if (keep == null) {
                    ItemStack want = ing.get(0);
                    // Refused when some alternate is in stock but no slot took it; missing when
                    // none is in stock. ing.get(0) expects a non-empty ingredient.
                    return stock.getOrDefault(ItemKey.of(want), 0L) > 0
                            || ing.stream().anyMatch(a -> stock.getOrDefault(ItemKey.of(a), 0L) > 0)
                            ? Component.translatable("gui.gardatec.fill.refused", label, want.getHoverName())
                            : Component.translatable("gui.gardatec.fill.missing", want.getHoverName());
                }
                used.add(keep.target());
                // Reserve the one item so later ingredients plan against the reduced count.
                stock.merge(ItemKey.of(keep.proto()), -1L, Long::sum);
                plan.add(keep);
            }
        }
        for (List<ItemStack> alts : consumed) {
            // Prefer non-precious alternates, then the most abundant; non-fuel slots are tried before fuel slots.
            List<ItemStack> ordered = new ArrayList<>(alts);
            // false sorts before true, so non-precious alternates come first; among equals, the
            // larger stock count comes first.
            ordered.sort(Comparator
                    .comparing(LooseMatch::isPrecious)
                    .thenComparing(Comparator.comparingLong(
                            (ItemStack a) -> stock.getOrDefault(ItemKey.of(a), 0L)).reversed()));
            Step step = null;
            boolean sawStock = false;
            // Pass 0 tries non-fuel slots, pass 1 fuel slots; an input lands in a fuel slot only
            // when no non-fuel slot accepts any in-stock alternate.
            for (int fuelPass = 0; fuelPass < 2 && step == null; fuelPass++) {
                boolean wantFuel = fuelPass == 1;
                for (ItemStack alt : ordered) {
                    // A count of 0 is taken as 1, matching the widened alternates.
                    int count = Math.max(1, alt.getCount());
                    if (stock.getOrDefault(ItemKey.of(alt), 0L) < count) {
                        continue;
                    }
                    // Records that some alternate was in stock, which turns the refusal into
                    // "refused" rather than "missing".
                    sawStock = true;
                    for (Target t : targets) {
                        if (t.fuel() == wantFuel && !used.contains(t)
                                && t.handler().insertItem(t.slot(), alt.copyWithCount(count), true)
                                        .isEmpty()) {
                            step = new Step(t, alt.copyWithCount(1), count);
                            break;
                        }
                    }
                    if (step != null) {
                        break;
                    }
                }
            }
            if (step == null) {
                ItemStack want = alts.isEmpty() ? ItemStack.EMPTY : alts.get(0);
                return sawStock
                        ? Component.translatable("gui.gardatec.fill.refused", label, want.getHoverName())
                        : Component.translatable("gui.gardatec.fill.missing", want.getHoverName());
            }
            used.add(step.target());
            // The full count is reserved so a later ingredient cannot plan the same items.
            stock.merge(ItemKey.of(step.proto()), (long) -step.count(), Long::sum);
            plan.add(step);
        }

        // Fuel — spiritfire-fed machines take none; a machine already lit keeps its fuel untouched.
        BlockEntity be = level.getBlockEntity(inv.pos());
        boolean spirit = be != null && SpiritFire.feedsNow(level, inv.pos(), be);
        boolean lit = inv.state().hasProperty(BlockStateProperties.LIT)
                && inv.state().getValue(BlockStateProperties.LIT);
        if (!spirit && !lit) {
            for (Target t : targets) {
                // Only the first empty, unused fuel slot is considered; the break below ends the
                // search even if no fuel fits it.
                if (t.fuel() && !used.contains(t) && t.handler().getStackInSlot(t.slot()).isEmpty()) {
                    ItemStack fuel = pickFuel(stock, t);
                    if (!fuel.isEmpty()) {
                        used.add(t);
                        plan.add(new Step(t, fuel, 1));
                    }
                    break;
                }
            }
        }

        // given holds the actual amounts taken, so a shortfall returns exactly what left the
        // source.
        int[] given = new int[plan.size()];
        for (int i = 0; i < plan.size(); i++) {
            Step step = plan.get(i);
            given[i] = source.take(step.proto(), step.count());
            if (given[i] < step.count()) {
                // j runs through i to include the partial take of the failing step.
                for (int j = 0; j <= i; j++) {
                    if (given[j] > 0) {
                        source.giveBack(plan.get(j).proto().copyWithCount(given[j]));
                    }
                }
                return Component.translatable("gui.gardatec.fill.missing", step.proto().getHoverName());
            }
        }
        // Fluids are drained per listed entry, not per merged key, so each entry is returned
        // separately on failure.
        int[] fluidTaken = new int[fluids.size()];
        for (int i = 0; i < fluids.size(); i++) {
            FluidStack fluid = fluids.get(i);
            fluidTaken[i] = source.drainFluid(fluid, fluid.getAmount());
            if (fluidTaken[i] < fluid.getAmount()) {
                for (int j = 0; j <= i; j++) {
                    if (fluidTaken[j] > 0) {
                        source.giveBackFluid(fluids.get(j).copyWithAmount(fluidTaken[j]));
                    }
                }
                // Every item step was fully taken by now, so all of them are returned.
                for (int j = 0; j < plan.size(); j++) {
                    source.giveBack(plan.get(j).proto().copyWithCount(given[j]));
                }
                return Component.translatable("gui.gardatec.fill.missing", fluid.getHoverName());
            }
        }
        // Fluid the tanks do not accept after all goes back to the source.
        for (int i = 0; i < fluids.size(); i++) {
            // tank is non-null here: it was fetched whenever fluids is non-empty, and this loop
            // does not run otherwise.
            int placed = tank.fill(fluids.get(i).copyWithAmount(fluidTaken[i]),
                    IFluidHandler.FluidAction.EXECUTE);
            if (placed < fluidTaken[i]) {
                source.giveBackFluid(fluids.get(i).copyWithAmount(fluidTaken[i] - placed));
            }
        }
        // Items are inserted only after every take and drain has succeeded.
        for (int i = 0; i < plan.size(); i++) {
            Step step = plan.get(i);
            ItemStack rest = step.target().handler()
                    .insertItem(step.target().slot(), step.proto().copyWithCount(given[i]), false);
            if (!rest.isEmpty()) {
                // Whatever the slot does not accept goes back to the source.
                source.giveBack(rest);
            }
        }
        return null;
    }

    /** Does a machine's own slot already hold one of these kept items exactly? */
    private static boolean holdsAny(List<BoundInventory.SlotRef> refs, List<ItemStack> ing) {
        for (BoundInventory.SlotRef ref : refs) {
            ItemStack held = ref.handler().getStackInSlot(ref.slot());
            if (held.isEmpty()) {
                continue;
            }
            for (ItemStack alt : ing) {
                // An exact match, components included; a stamped variant does not count as holding
                // the plain item.
                if (ItemStack.isSameItemSameComponents(held, alt)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Plan one unused, non-fuel slot for a single kept item that is in stock. */
    @Nullable
    private static Step keptStep(List<Target> targets, Set<Target> used, List<ItemStack> alts,
            Map<ItemKey, Long> stock) {
        for (ItemStack alt : alts) {
            if (stock.getOrDefault(ItemKey.of(alt), 0L) < 1) {
                continue;
            }
            for (Target t : targets) {
                if (!t.fuel() && !used.contains(t)
                        && t.handler().insertItem(t.slot(), alt.copyWithCount(1), true).isEmpty()) {
                    return new Step(t, alt.copyWithCount(1), 1);
                }
            }
        }
        return null;
    }

    /**
     * Take the first kept item out of the machine to make room, if every occupied slot holds a kept item.
     * False if nothing was moved.
     */
    private static boolean swapOutKept(List<BoundInventory.SlotRef> refs, List<ItemStack> wanted,
                                       Source source) {
        BoundInventory.SlotRef kept = null;
        for (BoundInventory.SlotRef ref : refs) {
            ItemStack held = ref.handler().getStackInSlot(ref.slot());
            if (held.isEmpty()) {
                continue;
            }
            // Any occupied slot with a non-kept item prevents the swap.
            if (!held.is(ModTags.STAYS_IN_MACHINE)) {
                return false;                  // only kept items are moved
            }
            if (kept == null) {
                kept = ref;
            }
        }
        if (kept == null) {
            return false;
        }
        // Removes up to 64 of the first kept slot's stack, not just one item.
        ItemStack out = kept.handler().extractItem(kept.slot(), 64, false);
        if (out.isEmpty()) {
            return false;
        }
        source.returnToPool(out);
        return true;
    }

    /**
     * Pick fuel for {@code target}: prefer the smallest fuel that lasts at least one smelt; failing that, the
     * largest fuel below it. Returns {@code EMPTY} if nothing in the tag both fits and is in stock.
     */
    private static ItemStack pickFuel(Map<ItemKey, Long> stock, Target target) {
        ItemStack best = ItemStack.EMPTY;
        int bestBurn = 0;
        boolean bestSingle = false;
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(ModTags.POOL_FUEL)) {
            ItemStack probe = new ItemStack(holder);
            if (stock.getOrDefault(ItemKey.of(probe), 0L) <= 0) {
                continue;
            }
            int burn = probe.getBurnTime(null);
            // A fuel counts only if it burns and the target slot would accept one of it.
            if (burn <= 0 || !target.handler().insertItem(target.slot(), probe.copyWithCount(1), true).isEmpty()) {
                continue;
            }
            // With ONE_SMELT 200, burn times 300 and 1600 both qualify and 300 wins; with only 100
            // and 150 available, 150 wins.
            boolean single = burn >= ONE_SMELT;
            boolean better = best.isEmpty()
                    || (single && !bestSingle)                          // any full smelt beats any partial one
                    || (single && burn < bestBurn)                      // among full smelts, least waste
                    || (!single && !bestSingle && burn > bestBurn);     // only partial smelts: the longest
            if (better) {
                best = probe;
                bestBurn = burn;
                bestSingle = single;
            }
        }
        return best.isEmpty() ? ItemStack.EMPTY : best.copyWithCount(1);
    }

    /** A {@link Source} backed by the network's pool; leftovers it cannot hold drop at {@code dropAt}. */
    public static Source pool(Level level, TarNetwork net, BlockPos dropAt) {
        return new Source() {
            @Override
            public Map<ItemKey, Long> snapshot() {
                // A fresh copy, so load's decrements do not reach the network's own counts.
                return new HashMap<>(net.countContents());
            }

            @Override
            public Map<ItemKey, Long> snapshot(List<List<ItemStack>> inputs) {
                return net.countWithFillsFor(inputs);
            }

            @Override
            public int take(ItemStack proto, int max) {
                return net.extract(proto, max).getCount();
            }

            @Override
            public void giveBack(ItemStack stack) {
                ItemStack rest = net.insert(stack);
                if (!rest.isEmpty()) {
                    // Whatever the pool cannot take back is dropped in the world at dropAt.
                    Block.popResource(level, dropAt, rest);
                }
            }

            @Override
            public long fluidAmount(FluidStack fluid) {
                return net.fluidAmount(fluid);
            }

            @Override
            public int drainFluid(FluidStack fluid, int max) {
                return net.drainFluid(fluid, max, false);
            }

            @Override
            public void giveBackFluid(FluidStack fluid) {
                net.insertFluid(fluid, false);
            }
        };
    }

    private MachineLoader() {
    }
}
