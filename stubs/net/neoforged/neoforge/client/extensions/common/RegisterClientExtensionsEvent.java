// Stand-in for NeoForge 21.1's RegisterClientExtensionsEvent: mods attach client extensions to their fluid types.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.core.Holder;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.FluidType;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public RegisterClientExtensionsEvent() {}

    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... fluidTypes) {
        for (FluidType type : fluidTypes) {
            if (ClientExtensionsManager.FLUID_TYPES.putIfAbsent(type, extensions) != null) {
                throw new IllegalStateException("Duplicate client extensions registration for fluid type " + type);
            }
        }
    }

    @SafeVarargs
    public final void registerFluidType(IClientFluidTypeExtensions extensions, Holder<FluidType>... fluidTypes) {
        for (Holder<FluidType> type : fluidTypes) registerFluidType(extensions, type.value());
    }

    public boolean isFluidTypeRegistered(FluidType type) { return ClientExtensionsManager.FLUID_TYPES.containsKey(type); }
}
