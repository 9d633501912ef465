/*
 * Shows a tar antenna's mode, reach, priority and tuning in Jade tooltips. On the server,
 * appendServerData finds the rig's base block and reads its priority. It also records whether the
 * antenna is tuned, the tuned radio's position and whether that radio is in range. On the client,
 * appendTooltip reads mode and reach straight from the block state and takes the rest from the
 * synced tag. GardatecJadePlugin registers the same enum constant for both roles.
 */
package com.gardatec.compat.jade;

import com.gardatec.Gardatec;
import com.gardatec.block.TarAntennaBlock;
import com.gardatec.block.TarAntennaBlockEntity;
import com.gardatec.network.PoolAccess;
import com.gardatec.network.TarNetwork;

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

/** Jade tooltip for the tar antenna: mode, reach, priority and the radio it is tuned to. */
public enum AntennaJadeProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;

    private static final ResourceLocation UID = Gardatec.id("tar_antenna");

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        // Other block entities get no data, so the client's tuned check below fails and only mode
        // and reach are shown.
        if (!(accessor.getBlockEntity() instanceof TarAntennaBlockEntity antenna)) return;
        // Priority is read from the rig's base block entity, whichever block of the rig is looked at.
        BlockPos basePos = TarAntennaBlock.baseOf(accessor.getLevel(), accessor.getPosition(), accessor.getBlockState());
        if (accessor.getLevel().getBlockEntity(basePos) instanceof TarAntennaBlockEntity base) {
            data.putInt("priority", base.priority());
        }
        GlobalPos link = antenna.link();
        data.putBoolean("tuned", link != null);
        if (link != null) {
            // The position is packed into one long with BlockPos.asLong and unpacked with
            // BlockPos.of on the client; the dimension itself is not sent.
            data.putLong("radio", link.pos().asLong());
            boolean here = link.dimension().equals(accessor.getLevel().dimension());
            BlockPos antennaBase = TarAntennaBlock.baseOf(accessor.getLevel(), accessor.getPosition(), accessor.getBlockState());
            // A radio in another dimension always reports out of range without asking TarNetwork;
            // range is measured from the rig's base, not from the block being looked at.
            data.putBoolean("inRange", here && TarNetwork.antennaInRange(accessor.getLevel(), link.pos(), antennaBase));
        }
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        BlockState state = accessor.getBlockState();
        // Mode and reach come from the block state, so they need no server data.
        PoolAccess mode = state.getValue(TarAntennaBlock.MODE);
        tooltip.add(Component.translatable("jade.gardatec.antenna.mode",
                Component.translatable("mode.gardatec." + mode.getSerializedName()).withStyle(TarAntennaBlock.modeColor(mode))));
        tooltip.add(Component.translatable("jade.gardatec.antenna.reach", TarAntennaBlock.reach(state))
                .withStyle(ChatFormatting.GRAY));

        CompoundTag data = accessor.getServerData();
        // Tuned is written whenever server data was gathered for an antenna, so its absence means
        // no data has arrived yet and the server-backed lines are skipped.
        if (!data.contains("tuned")) return;
        // A priority of 0 is not shown.
        int priority = data.getInt("priority");
        if (priority != 0) {
            tooltip.add(Component.translatable("gui.gardatec.antenna.priority",
                    (priority > 0 ? "+" : "") + priority).withStyle(ChatFormatting.GRAY));
        }
        if (!data.getBoolean("tuned")) {
            tooltip.add(Component.translatable("tooltip.gardatec.untuned").withStyle(ChatFormatting.RED));
            return;
        }
        BlockPos radio = BlockPos.of(data.getLong("radio"));
        tooltip.add(Component.translatable("jade.gardatec.tuned_to", radio.getX(), radio.getY(), radio.getZ())
                .withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(data.getBoolean("inRange")
                ? Component.translatable("jade.gardatec.antenna.in_range").withStyle(ChatFormatting.GREEN)
                : Component.translatable("jade.gardatec.antenna.out_of_range").withStyle(ChatFormatting.RED));
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
