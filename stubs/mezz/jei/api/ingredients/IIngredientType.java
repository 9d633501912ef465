// Stand-in for JEI's IIngredientType: names a kind of ingredient (item stacks, fluid stacks) by its class.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();

    default String getUid() {
        return getIngredientClass().getName();
    }

    /** The ingredient cast to this type, or null when it is of another type. */
    default T castIngredient(Object ingredient) {
        return getIngredientClass().isInstance(ingredient) ? getIngredientClass().cast(ingredient) : null;
    }
}
