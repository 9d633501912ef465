// Stand-in for NeoForge 21.1's ClientExtensionsManager: the client extensions registered per fluid type (host-readable).
package net.neoforged.neoforge.client.extensions.common;

import java.util.IdentityHashMap;
import java.util.Map;

import net.neoforged.neoforge.fluids.FluidType;

public final class ClientExtensionsManager {
    public static final Map<FluidType, IClientFluidTypeExtensions> FLUID_TYPES = new IdentityHashMap<>();

    private ClientExtensionsManager() {}
}
