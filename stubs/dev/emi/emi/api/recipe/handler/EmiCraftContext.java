// Stand-in for EMI's EmiCraftContext: the screen, inventory and amount of one fill request.
package dev.emi.emi.api.recipe.handler;

import dev.emi.emi.api.recipe.EmiPlayerInventory;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class EmiCraftContext<T extends AbstractContainerMenu> {
    public enum Type { FILL_BUTTON, CRAFTABLE }

    public enum Destination { NONE, CURSOR, INVENTORY }

    private final AbstractContainerScreen<T> screen;
    private final EmiPlayerInventory inventory;
    private final Type type;
    private final Destination destination;
    private final int amount;

    public EmiCraftContext(AbstractContainerScreen<T> screen, EmiPlayerInventory inventory, Type type,
                           Destination destination, int amount) {
        this.screen = screen;
        this.inventory = inventory;
        this.type = type;
        this.destination = destination;
        this.amount = amount;
    }

    public AbstractContainerScreen<T> getScreen() {
        return screen;
    }

    public T getScreenHandler() {
        return screen.getMenu();
    }

    public EmiPlayerInventory getInventory() {
        return inventory;
    }

    public Type getType() {
        return type;
    }

    public Destination getDestination() {
        return destination;
    }

    public int getAmount() {
        return amount;
    }
}
