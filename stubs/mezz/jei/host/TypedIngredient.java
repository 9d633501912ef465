// Stand-in for JEI's typed ingredient implementation: an item or fluid stack with its ingredient type.
package mezz.jei.host;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.neoforge.NeoForgeTypes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

public record TypedIngredient<T>(IIngredientType<T> getType, T getIngredient) implements ITypedIngredient<T> {
    /** An ItemStack or FluidStack with its type. */
    public static ITypedIngredient<?> of(Object ingredient) {
        if (ingredient instanceof ItemStack s) return new TypedIngredient<>(VanillaTypes.ITEM_STACK, s);
        if (ingredient instanceof FluidStack f) return new TypedIngredient<>(NeoForgeTypes.FLUID_STACK, f);
        if (ingredient instanceof ITypedIngredient<?> t) return t;
        throw new IllegalArgumentException("Not an item or fluid stack: " + ingredient);
    }

    public static <T> ITypedIngredient<T> of(IIngredientType<T> type, T ingredient) {
        return new TypedIngredient<>(type, ingredient);
    }

    static boolean isEmpty(Object ingredient) {
        return ingredient instanceof ItemStack s ? s.isEmpty() : ingredient instanceof FluidStack f && f.isEmpty();
    }
}
