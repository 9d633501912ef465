// Stand-in for EMI's EmiStackProvider: tells EMI which stack is under the mouse on a screen.
package dev.emi.emi.api;

import dev.emi.emi.api.stack.EmiStackInteraction;
import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface EmiStackProvider<T extends Screen> {
    EmiStackInteraction getStackAt(T screen, int x, int y);
}
