/*
 * Tells JEI how the scrying font screen looks to it. The screen's tray rectangle is reported as
 * extra GUI area so JEI's overlay stays out of it. The stack under the cursor is turned into a
 * clickable JEI ingredient so recipe lookups work on it. Both methods ask the screen itself, and
 * the second also reads the runtime that GardatecJeiPlugin keeps.
 */
package com.gardatec.compat.jei;

import com.gardatec.client.ScryingFontScreen;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.runtime.IClickableIngredient;

import net.minecraft.client.renderer.Rect2i;

class FontGuiHandler implements IGuiContainerHandler<ScryingFontScreen> {
    @Override
    public List<Rect2i> getGuiExtraAreas(ScryingFontScreen screen) {
        return List.of(screen.trayArea());
    }

    @Override
    public Optional<IClickableIngredient<?>> getClickableIngredientUnderMouse(ScryingFontScreen screen,
                                                                              double mouseX, double mouseY) {
        ScryingFontScreen.HoveredStack hovered = screen.stackUnderMouse(mouseX, mouseY);
        // There is nothing to offer when no stack is hovered or the runtime is null, which is the
        // case before JEI's runtime comes up and after it goes away.
        if (hovered == null || GardatecJeiPlugin.runtime == null) return Optional.empty();
        // A non-empty fluid is checked first, so a hovered entry carrying both a fluid and an item
        // is offered as the fluid. The map(c -> c) only widens the typed Optional to the wildcard
        // return type.
        if (!hovered.fluid().isEmpty()) {
            return GardatecJeiPlugin.runtime.getIngredientManager()
                    .createClickableIngredient(NeoForgeTypes.FLUID_STACK, hovered.fluid(), hovered.area(), false)
                    .map(c -> c);
        }
        return GardatecJeiPlugin.runtime.getIngredientManager()
                .createClickableIngredient(VanillaTypes.ITEM_STACK, hovered.stack(), hovered.area(), false)
                .map(c -> c);
    }
}
