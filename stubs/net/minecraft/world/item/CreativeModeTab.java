// Stand-in for Minecraft 1.21.1's CreativeModeTab: title, icon and a display-items generator that runs each time the tab is built.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    CreativeModeTab(Builder b) {
        this.displayName = b.title;
        this.iconGenerator = b.icon;
        this.displayItemsGenerator = b.generator;
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return displayName; }
    /**
     * Runs the supplier on every call; vanilla caches the first icon.
     */
    public ItemStack getIconItem() { return iconGenerator.get(); }

    /** Runs the generator afresh and keeps the result. */
    public void buildContents(ItemDisplayParameters params) {
        List<ItemStack> out = new ArrayList<>();
        // Visibility is ignored and nothing is checked; vanilla drops disabled items, throws on
        // duplicates and keeps search-only stacks out of the tab.
        displayItemsGenerator.accept(params, (stack, visibility) -> out.add(stack));
        displayItems = out;
    }

    public Collection<ItemStack> getDisplayItems() { return displayItems; }
    public boolean contains(ItemStack stack) {
        return displayItems.stream().anyMatch(s -> ItemStack.isSameItemSameComponents(s, stack));
    }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, net.minecraft.core.HolderLookup.Provider holders) {}

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);
        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void accept(ItemLike item, TabVisibility visibility) { accept(new ItemStack(item), visibility); }
        default void accept(ItemLike item) { accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void acceptAll(Collection<ItemStack> stacks) { stacks.forEach(this::accept); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    public static class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator generator = (p, o) -> {};

        public Builder title(Component title) { this.title = title; return this; }
        public Builder icon(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        public Builder displayItems(DisplayItemsGenerator g) { this.generator = g; return this; }
        /**
         * Ordering ids are ignored, unlike NeoForge, which sorts tabs by them.
         */
        public Builder withTabsBefore(Object... ids) { return this; }
        public Builder withTabsAfter(Object... ids) { return this; }
        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }
}
