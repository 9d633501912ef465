/*
 * Shows a reliquary's state in Jade tooltips. On the server, appendServerData records the tuned
 * radio's packed position, whether it is in another dimension and whether a scrying font is
 * actually present there. It also records the contract and standing-slot counts and the
 * anti-magnet flag. On the client, appendTooltip combines that tag with what it can read locally:
 * the custom name from its own block entity and the attached face from the block state. Lines that
 * would report nothing, such as zero contracts, are left out.
 */
package com.gardatec.compat.jade;

import com.gardatec.Gardatec;
import com.gardatec.block.ReliquaryBlock;
import com.gardatec.block.ReliquaryBlockEntity;
import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.network.AntiMagnet;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/** Jade tooltip for the reliquary: name, attached face, tuned radio, contracts and anti-magnet state. */
public enum ReliquaryJadeProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;

    private static final ResourceLocation UID = Gardatec.id("reliquary");

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        if (!(accessor.getBlockEntity() instanceof ReliquaryBlockEntity reliquary)) return;
        GlobalPos link = reliquary.link();
        data.putBoolean("tuned", link != null);
        if (link != null) {
            data.putLong("radio", link.pos().asLong());
            boolean here = link.dimension().equals(accessor.getLevel().dimension());
            data.putBoolean("otherDim", !here);
            // The radio counts as found only in the same dimension, at a loaded position, with a
            // scrying font block entity there; an unloaded or replaced radio reads as missing.
            data.putBoolean("radioFound", here && accessor.getLevel().isLoaded(link.pos())
                    && accessor.getLevel().getBlockEntity(link.pos()) instanceof ScryingFontBlockEntity);
        }
        // Null contract slots are skipped, whereas every standing slot counts whether paused or
        // not, and paused ones are also counted separately.
        data.putInt("contracts", (int) reliquary.contractSlots().stream().filter(Objects::nonNull).count());
        data.putInt("standing", reliquary.standingSlots().size());
        data.putInt("paused", (int) reliquary.standingSlots().stream()
                .filter(ReliquaryBlockEntity.StandingSlot::paused).count());
        data.putBoolean("antiMagnet", reliquary.antiMagnet());
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // The custom name is read from the client's own block entity rather than from server data,
        // so it shows even before the tag arrives.
        if (accessor.getBlockEntity() instanceof ReliquaryBlockEntity reliquary
                && reliquary.customName() != null) {
            tooltip.add(reliquary.customName().copy().withStyle(ChatFormatting.ITALIC));
        }
        // The attached face comes from the block state, so it needs no server data.
        ReliquaryBlock.Attach attach = accessor.getBlockState().getValue(ReliquaryBlock.ATTACH);
        // A null direction means the reliquary is attached to all sides; otherwise the neighbour
        // on that face is named, and nothing is added when that block is air.
        if (attach.dir == null) {
            tooltip.add(Component.translatable("gui.gardatec.reliquary.all_sides").withStyle(ChatFormatting.GRAY));
        } else {
            BlockState neighbour = accessor.getLevel().getBlockState(accessor.getPosition().relative(attach.dir));
            if (!neighbour.isAir()) {
                tooltip.add(Component.translatable("gui.gardatec.reliquary.bound_to", neighbour.getBlock().getName())
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        CompoundTag data = accessor.getServerData();
        if (!data.contains("tuned")) return;
        if (!data.getBoolean("tuned")) {
            tooltip.add(Component.translatable("gui.gardatec.reliquary.untuned").withStyle(ChatFormatting.RED));
        } else {
            BlockPos radio = BlockPos.of(data.getLong("radio"));
            tooltip.add(Component.translatable("jade.gardatec.tuned_to", radio.getX(), radio.getY(), radio.getZ())
                    .withStyle(ChatFormatting.DARK_AQUA));
            // Other dimension is checked first because radioFound is always false in that case, so
            // only one warning line appears.
            if (data.getBoolean("otherDim")) {
                tooltip.add(Component.translatable("jade.gardatec.radio_other_dimension").withStyle(ChatFormatting.RED));
            } else if (!data.getBoolean("radioFound")) {
                tooltip.add(Component.translatable("jade.gardatec.radio_missing").withStyle(ChatFormatting.RED));
            }
        }
        int contracts = data.getInt("contracts");
        int standing = data.getInt("standing");
        // Two contracts and no standing slots still show the line, with 0 paused; zero of both
        // hides it.
        if (contracts > 0 || standing > 0) {
            tooltip.add(Component.translatable("jade.gardatec.reliquary.contracts",
                    contracts, standing, data.getInt("paused")).withStyle(ChatFormatting.GRAY));
        }
        if (data.getBoolean("antiMagnet")) {
            tooltip.add(Component.translatable("jade.gardatec.reliquary.anti_magnet",
                    (int) AntiMagnet.radius()).withStyle(ChatFormatting.RED));
        }
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
