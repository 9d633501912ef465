/*
 * Builds JEI drop targets from the rectangles the lectern screen reports, rebuilding the list on
 * every call. An item ingredient gets a target on every rectangle. A fluid gets one only on
 * rectangles whose takesFluids is true. Each target's accept ignores the value JEI passes and
 * hands the screen the copy captured when the list was built.
 */
package com.gardatec.compat.jei;

import com.gardatec.client.ScribingLecternScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.neoforge.NeoForgeTypes;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Ghost-ingredient targets for the scribing lectern's contract slots. Dropping
 * an item on a slot sets a single copy of it as that slot's ghost; fluids go
 * only to slots that take fluids.
 */
class LecternGhostHandler implements IGhostIngredientHandler<ScribingLecternScreen> {
    @Override
    public <I> List<Target<I>> getTargetsTyped(ScribingLecternScreen gui, ITypedIngredient<I> ingredient,
                                               boolean doStart) {
        List<Target<I>> out = new ArrayList<>();
        // A typed ingredient holds a single type, so asking for the other type yields the EMPTY
        // default. At most one of item and fluid is therefore non-empty. If both are empty, no
        // targets are returned.
        ItemStack item = ingredient.getIngredient(VanillaTypes.ITEM_STACK).orElse(ItemStack.EMPTY);
        FluidStack fluid = ingredient.getIngredient(NeoForgeTypes.FLUID_STACK).orElse(FluidStack.EMPTY);

        for (ScribingLecternScreen.GhostTarget t : gui.ghostTargets()) {
            if (!item.isEmpty()) {
                // The copy is made with a count of 1 whatever the dragged stack's size, and an
                // empty list is passed as the third argument.
                out.add(target(t.area(), x -> gui.setGhost(t, item.copyWithCount(1), List.of())));
            } else if (!fluid.isEmpty() && t.takesFluids()) {
                // Any dragged fluid is set at FluidType.BUCKET_VOLUME, which is 1000 mB,
                // regardless of its own amount.
                out.add(target(t.area(), x -> gui.setGhost(t, fluid.copyWithAmount(FluidType.BUCKET_VOLUME))));
            }
        }
        return out;
    }

    private static <I> Target<I> target(Rect2i area, Consumer<I> accept) {
        return new Target<>() {
            @Override
            public Rect2i getArea() {
                return area;
            }

            @Override
            public void accept(I ingredient) {
                accept.accept(ingredient);
            }
        };
    }

    /**
     * Nothing needs undoing here, since the targets hold no state beyond their captured values.
     */
    @Override
    public void onComplete() {
    }
}
