/*
 * Fluid type for tar that passes its properties unchanged to FluidType.
 */
package com.gardatec.fluid;

import net.neoforged.neoforge.fluids.FluidType;

public class TarFluidType extends FluidType {

    public TarFluidType(Properties properties) {
        super(properties);
    }
}
