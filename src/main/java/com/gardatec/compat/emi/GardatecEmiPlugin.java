package com.gardatec.compat.emi;

import com.gardatec.client.ScribingLecternScreen;
import com.gardatec.client.ScryingFontScreen;
import com.gardatec.compat.SearchSync;
import com.gardatec.registry.ModItems;
import com.gardatec.registry.ModMenus;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.neoforge.NeoForgeEmiStack;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.stack.EmiStackInteraction;
import dev.emi.emi.api.widget.Bounds;

/**
 * EMI integration.
 *
 * <ul>
 *   <li><b>Search sync:</b> EMI's search text is exposed through {@link SearchSync}.</li>
 *   <li><b>Recipe handlers:</b> recipe filling for the Scrying Font and the Scribing
 *       Lectern.</li>
 *   <li><b>Drag-and-drop:</b> drop an EMI stack on a lectern ghost target to set it.</li>
 *   <li><b>Workstation:</b> the Scrying Font is listed for vanilla crafting.</li>
 *   <li><b>Exclusion area:</b> EMI's panels stay clear of the font's tray.</li>
 *   <li><b>Stack provider:</b> the hovered tray entry is reported to EMI.</li>
 * </ul>
 */
@EmiEntrypoint
public class GardatecEmiPlugin implements EmiPlugin {

    @Override
    public void register(EmiRegistry registry) {
        // Search sync: read/write EMI's query through the core-side bridge.
        SearchSync.emi = new SearchSync.Bridge() {
            @Override public String get() { return EmiApi.getSearchText(); }
            @Override public void set(String text) { EmiApi.setSearchText(text); }
        };
        // Handlers are keyed by menu type, so they apply only to screens of those menus.
        registry.addRecipeHandler(ModMenus.SCRYING_FONT.get(), new FontEmiHandler());
        registry.addRecipeHandler(ModMenus.SCRIBING_LECTERN.get(), new LecternEmiHandler());
        // Drag-and-drop is keyed by screen class, not menu type.
        registry.addDragDropHandler(ScribingLecternScreen.class, LecternEmiHandler.DRAG);
        // Listing the Scrying Font under crafting makes it a workstation for vanilla crafting
        // recipes in EMI.
        registry.addWorkstation(VanillaEmiRecipeCategories.CRAFTING,
                EmiStack.of(ModItems.SCRYING_FONT.get()));
        // Keep EMI's panels out of the tray area.
        registry.addExclusionArea(ScryingFontScreen.class, (screen, out) -> {
            // The tray's rectangle is converted to EMI Bounds field by field.
            var a = screen.trayArea();
            out.accept(new Bounds(a.getX(), a.getY(), a.getWidth(), a.getHeight()));
        });
        // Report the hovered tray entry (item or fluid) as the stack under the mouse.
        registry.addStackProvider(ScryingFontScreen.class, (screen, x, y) -> {
            ScryingFontScreen.HoveredStack hovered = screen.stackUnderMouse(x, y);
            // Nothing under the cursor reports EMPTY, so EMI does not treat the tray as holding a
            // stack there.
            if (hovered == null) return EmiStackInteraction.EMPTY;
            return new EmiStackInteraction(
                    hovered.fluid().isEmpty()
                            ? EmiStack.of(hovered.stack())
                            : NeoForgeEmiStack.of(hovered.fluid()),
                    null, false);
        });
    }
}
