// Stand-in for EMI's EmiStack: one item or fluid (its key and component changes) with an amount (mB for fluids).
package dev.emi.emi.api.stack;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * EMI's real class also carries a remainder, a chance, a name and rendering, while this stub keeps
 * only the key, the component changes and the amount.
 */
public abstract class EmiStack implements EmiIngredient {
    public static final EmiStack EMPTY = new EmptyEmiStack();

    protected long amount = 1;

    public static EmiStack of(ItemStack stack) {
        return of(stack, stack.getCount());
    }

    public static EmiStack of(ItemStack stack, long amount) {
        return stack.isEmpty() ? EMPTY : new ItemEmiStack(stack, amount);
    }

    public static EmiStack of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public static EmiStack of(ItemLike item, long amount) {
        return of(new ItemStack(item), amount);
    }

    public static EmiStack of(Fluid fluid) {
        return of(fluid, 0);
    }

    public static EmiStack of(Fluid fluid, long amount) {
        return of(fluid, DataComponentPatch.EMPTY, amount);
    }

    public static EmiStack of(Fluid fluid, DataComponentPatch componentChanges, long amount) {
        return fluid == Fluids.EMPTY ? EMPTY : new FluidEmiStack(fluid, componentChanges, amount);
    }

    /** The Item for item stacks, the Fluid for fluid stacks. */
    public abstract Object getKey();

    public abstract DataComponentPatch getComponentChanges();

    /** The stack as an ItemStack of getAmount() items; EMPTY for fluids. */
    public ItemStack getItemStack() {
        return ItemStack.EMPTY;
    }

    @Override
    public abstract EmiStack copy();

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }

    @Override
    public long getAmount() {
        return amount;
    }

    @Override
    public EmiStack setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /** Same key and component changes, whatever the amounts. */
    public boolean isEqual(EmiStack other) {
        return other != null && Objects.equals(getKey(), other.getKey())
                && Objects.equals(getComponentChanges(), other.getComponentChanges());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EmiStack s && isEqual(s);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getKey(), getComponentChanges());
    }

    @Override
    public String toString() {
        return getKey() + (getComponentChanges().isEmpty() ? "" : getComponentChanges().toString()) + "x" + amount;
    }

    private static final class EmptyEmiStack extends EmiStack {
        EmptyEmiStack() {
            amount = 0;
        }

        @Override
        public Object getKey() {
            return net.minecraft.world.item.Items.AIR;
        }

        @Override
        public DataComponentPatch getComponentChanges() {
            return DataComponentPatch.EMPTY;
        }

        @Override
        public EmiStack copy() {
            return this;
        }

        @Override
        public EmiStack setAmount(long amount) {
            return this;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public String toString() {
            return "EMPTY";
        }
    }
}
