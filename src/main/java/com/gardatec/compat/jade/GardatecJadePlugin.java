/*
 * Registers the three Jade providers with Jade, which finds this class through the @WailaPlugin
 * annotation.
 */
package com.gardatec.compat.jade;

import com.gardatec.block.ReliquaryBlock;
import com.gardatec.block.ReliquaryBlockEntity;
import com.gardatec.block.ScryingFontBlock;
import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.block.TarAntennaBlock;
import com.gardatec.block.TarAntennaBlockEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public class GardatecJadePlugin implements IWailaPlugin {
    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerBlockDataProvider(FontJadeProvider.INSTANCE, ScryingFontBlockEntity.class);
        registration.registerBlockDataProvider(ReliquaryJadeProvider.INSTANCE, ReliquaryBlockEntity.class);
        registration.registerBlockDataProvider(AntennaJadeProvider.INSTANCE, TarAntennaBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Client registration binds the same enum constants to block classes, so each provider's
        // appendTooltip runs for those blocks and reads the tag its own appendServerData wrote.
        registration.registerBlockComponent(FontJadeProvider.INSTANCE, ScryingFontBlock.class);
        registration.registerBlockComponent(ReliquaryJadeProvider.INSTANCE, ReliquaryBlock.class);
        registration.registerBlockComponent(AntennaJadeProvider.INSTANCE, TarAntennaBlock.class);
    }
}
