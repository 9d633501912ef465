// Stand-in for Jade itself: loads plugins, runs server data providers and then the tooltip providers of a block.
package snownee.jade.host;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.config.IPluginConfig;

public final class JadeHost {
    public record DataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> blockEntityClass) {}

    public record ComponentProvider(IBlockComponentProvider provider, Class<? extends Block> blockClass) {}

    public static final List<IWailaPlugin> plugins = new ArrayList<>();
    public static final List<DataProvider> dataProviders = new ArrayList<>();
    public static final List<ComponentProvider> componentProviders = new ArrayList<>();
    /** Every option on. */
    public static final IPluginConfig CONFIG = key -> true;

    private static final IWailaCommonRegistration COMMON =
            (provider, cls) -> dataProviders.add(new DataProvider(provider, cls));
    private static final IWailaClientRegistration CLIENT =
            (provider, cls) -> componentProviders.add(new ComponentProvider(provider, cls));

    private JadeHost() {}

    /** A discovered plugin: register (common) and registerClient. */
    public static void load(IWailaPlugin plugin) {
        plugins.add(plugin);
        plugin.register(COMMON);
        plugin.registerClient(CLIENT);
    }

    /** Discovery: a class annotated @WailaPlugin, instantiated with its no-argument constructor, then load(). */
    public static IWailaPlugin load(Class<?> pluginClass) {
        if (!pluginClass.isAnnotationPresent(snownee.jade.api.WailaPlugin.class)) {
            throw new IllegalArgumentException(pluginClass.getName() + " is not annotated @WailaPlugin");
        }
        try {
            IWailaPlugin plugin = (IWailaPlugin) pluginClass.getDeclaredConstructor().newInstance();
            load(plugin);
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create Jade plugin " + pluginClass.getName(), e);
        }
    }

    public static void reset() {
        plugins.clear();
        dataProviders.clear();
        componentProviders.clear();
    }

    /** The server's side: every data provider matching the block entity at pos writes into one tag. */
    public static CompoundTag serverData(Level serverLevel, BlockPos pos, @Nullable Player player) {
        CompoundTag data = new CompoundTag();
        BlockEntity be = serverLevel.getBlockEntity(pos);
        if (be == null) return data;
        BlockAccessor accessor = new HostBlockAccessor(serverLevel, player, pos, Direction.UP, data, true);
        for (DataProvider p : dataProviders) {
            if (p.blockEntityClass().isInstance(be) && p.provider().shouldRequestData(accessor)) {
                p.provider().appendServerData(data, accessor);
            }
        }
        return data;
    }

    /** The client's side: every component provider matching the block at pos adds its lines. */
    public static JadeTooltip tooltip(Level clientLevel, BlockPos pos, @Nullable Player player, CompoundTag serverData) {
        JadeTooltip tooltip = new JadeTooltip();
        Block block = clientLevel.getBlockState(pos).getBlock();
        BlockAccessor accessor = new HostBlockAccessor(clientLevel, player, pos, Direction.UP, serverData, true);
        for (ComponentProvider p : componentProviders) {
            if (p.blockClass().isInstance(block)) p.provider().appendTooltip(tooltip, accessor, CONFIG);
        }
        return tooltip;
    }

    /** The local player looks at pos: server data from the server level, shipped, then the client tooltip. */
    public static JadeTooltip look(BlockPos pos) {
        CompoundTag data = serverData(standin.Sides.serverLevel, pos, standin.Sides.serverPlayer).copy();
        return tooltip(standin.Sides.clientLevel, pos, standin.Sides.localPlayer, data);
    }

    /** The tooltip before any server data has arrived. */
    public static JadeTooltip lookWithoutServerData(BlockPos pos) {
        return tooltip(standin.Sides.clientLevel, pos, standin.Sides.localPlayer, new CompoundTag());
    }
}
