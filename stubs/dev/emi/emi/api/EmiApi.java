// Stand-in for EMI's EmiApi: the search text, the handled screen and the recipe manager.
package dev.emi.emi.api;

import dev.emi.emi.host.EmiHost;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public final class EmiApi {
    private EmiApi() {}

    public static String getSearchText() {
        return EmiHost.searchText;
    }

    public static void setSearchText(String text) {
        EmiHost.searchText = text == null ? "" : text;
    }

    public static EmiRecipeManager getRecipeManager() {
        return EmiHost.registry;
    }

    /** The container screen EMI works with: the one set by the host, else the open one. */
    public static AbstractContainerScreen<?> getHandledScreen() {
        return EmiHost.handledScreen();
    }
}
