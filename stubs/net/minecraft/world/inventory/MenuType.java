// Stand-in for Minecraft 1.21.1's MenuType: builds the client twin of a menu (with NeoForge's extra-data factories).
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> implements IMenuTypeExtension<T> {
    private final MenuSupplier<T> constructor;
    private final FeatureFlagSet requiredFeatures;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
        this.requiredFeatures = requiredFeatures;
    }

    public MenuType(MenuSupplier<T> constructor) { this(constructor, FeatureFlags.DEFAULT_FLAGS); }

    public T create(int id, Inventory inventory) { return constructor.create(id, inventory); }

    @Override
    public T create(int id, Inventory inventory, @Nullable RegistryFriendlyByteBuf extraData) {
        if (constructor instanceof IContainerFactory<T> f) return f.create(id, inventory, extraData);
        return create(id, inventory);
    }

    public FeatureFlagSet requiredFeatures() { return requiredFeatures; }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.MENU.getKey(this);
        return id == null ? "MenuType[unregistered]" : id.toString();
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int id, Inventory inventory);
    }
}
