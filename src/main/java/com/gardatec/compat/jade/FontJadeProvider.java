/*
 * Shows a scrying font's network summary in Jade tooltips. On the server, appendServerData reads
 * the font and its TarNetwork. It writes counts of bound inventories, machines, jobs and
 * out-of-range antennas, along with crafting availability, energy and, when spirit has a cost,
 * spirit. On the client, appendTooltip turns that tag into lines and hides the ones that have
 * nothing to report.
 */
package com.gardatec.compat.jade;

import com.gardatec.Gardatec;
import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.network.TarNetwork;
import com.gardatec.spirit.Spirit;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/** Jade tooltip for the scrying font: bound inventories and machines, jobs, energy and spirit. */
public enum FontJadeProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;

    private static final ResourceLocation UID = Gardatec.id("scrying_font");

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        if (!(accessor.getBlockEntity() instanceof ScryingFontBlockEntity font)) return;
        TarNetwork network = font.network();
        data.putInt("inventories", network.storage().size());
        data.putInt("machines", network.machines().size());
        data.putInt("jobs", font.jobs().size());
        // Only the number of out-of-range antennas is sent; the client adds a warning line when it
        // is above zero.
        data.putInt("outOfRange", network.outOfRange());
        data.putBoolean("crafting", network.hasCraftingTable());
        data.putInt("energy", font.energy());
        // The capacity comes from a static call rather than from the font, and the client shows
        // the battery line only when it is above zero.
        data.putInt("energyCap", ScryingFontBlockEntity.batteryCapacity());
        // Spirit is only reported when it has a cost.
        if (Spirit.costs()) {
            data.putInt("spirit", font.spirit());
            data.putInt("spiritCap", Spirit.capacity());
        }
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        CompoundTag data = accessor.getServerData();
        // Inventories is written whenever server data was gathered for a font, so its absence
        // means no data yet and nothing is shown.
        if (!data.contains("inventories")) return;
        // The spirit key is present only when the server found a spirit cost; an empty meter, 0 of
        // its capacity, is coloured light purple instead of gold.
        if (data.contains("spirit")) {
            int spirit = data.getInt("spirit");
            tooltip.add(Component.translatable("gui.gardatec.spirit.meter", spirit, data.getInt("spiritCap"))
                    .withStyle(spirit > 0 ? ChatFormatting.GOLD : ChatFormatting.LIGHT_PURPLE));
        }
        if (data.getInt("energyCap") > 0) {
            tooltip.add(Component.translatable("jade.gardatec.font.battery",
                            data.getInt("energy"), data.getInt("energyCap"))
                    .withStyle(ChatFormatting.DARK_PURPLE));
        }
        tooltip.add(Component.translatable("jade.gardatec.font.bound",
                data.getInt("inventories"), data.getInt("machines")).withStyle(ChatFormatting.GRAY));
        if (data.getInt("jobs") > 0) {
            tooltip.add(Component.translatable("jade.gardatec.font.jobs", data.getInt("jobs"))
                    .withStyle(ChatFormatting.AQUA));
        }
        // A missing crafting table is the case that gets flagged, so a network that has a table
        // adds no line here.
        if (!data.getBoolean("crafting")) {
            tooltip.add(Component.translatable("jade.gardatec.font.no_crafting").withStyle(ChatFormatting.DARK_GRAY));
        }
        if (data.getInt("outOfRange") > 0) {
            tooltip.add(Component.translatable("gui.gardatec.antennas_out_of_range", data.getInt("outOfRange"))
                    .withStyle(ChatFormatting.RED));
        }
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
