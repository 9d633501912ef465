// Stand-in for EMI's EmiDragDropHandler: takes stacks dragged out of EMI's panels and dropped on a screen.
package dev.emi.emi.api;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.widget.Bounds;
import net.minecraft.client.gui.screens.Screen;

public interface EmiDragDropHandler<T extends Screen> {
    /** true when the drop was taken. */
    boolean dropStack(T screen, EmiIngredient stack, int x, int y);

    /** Drop areas given as bounds, each with what to do with a stack dropped inside. */
    class BoundsBased<T extends Screen> implements EmiDragDropHandler<T> {
        private final BiConsumer<T, BiConsumer<Bounds, Consumer<EmiIngredient>>> consumer;

        public BoundsBased(BiConsumer<T, BiConsumer<Bounds, Consumer<EmiIngredient>>> consumer) {
            this.consumer = consumer;
        }

        @Override
        public boolean dropStack(T screen, EmiIngredient stack, int x, int y) {
            boolean[] taken = {false};
            consumer.accept(screen, (bounds, action) -> {
                if (!taken[0] && bounds.contains(x, y)) {
                    taken[0] = true;
                    action.accept(stack);
                }
            });
            return taken[0];
        }
    }
}
