// Stand-in host's launcher: plays NeoForge's loader and the game for the mod (load, register, data, plugins, world, ticks); the start.
package standin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.gardatec.Gardatec;
import com.gardatec.client.GardatecClient;
import com.gardatec.compat.emi.GardatecEmiPlugin;
import com.gardatec.compat.jade.GardatecJadePlugin;
import com.gardatec.compat.jei.GardatecJeiPlugin;
import com.mojang.authlib.GameProfile;
import dev.emi.emi.host.EmiHost;
import mezz.jei.host.JeiHost;
import net.createmod.ponder.foundation.PonderIndex;
import snownee.jade.host.JadeHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.GameData;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/**
 * Boots the mod once per JVM by posting NeoForge's registration and mod-bus setup events in order
 * on one bus, loads the plugin hosts, then builds a world whose server and client halves share the
 * Sides fields and exchange work only through Sides' queues, which each tick drains server first.
 */
public final class Host {
    private static Host loaded;

    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container = new ModContainer(Gardatec.MODID, "Gardatec", modBus);
    public final DataLoader data = new DataLoader();
    public final Minecraft minecraft = Minecraft.getInstance();
    public MinecraftServer server;
    public ServerLevel level;
    public ClientLevel clientLevel;
    public ServerPlayer player;
    public LocalPlayer localPlayer;
    /** The packs the mods offer through AddPackFindersEvent. */
    public final List<AddPackFindersEvent.AddedPack> packs = new ArrayList<>();

    private Host() {}

    /** Loads the mod once per JVM (registries are global), then makes a fresh world for the caller. */
    public static synchronized Host boot() {
        if (loaded == null) {
            loaded = new Host();
            loaded.load();
        }
        loaded.newWorld();
        return loaded;
    }

    private void load() {
        // 1. Vanilla content registers itself; the loader lists the mods, then constructs ours.
        List.of(Blocks.AIR, Items.AIR, Fluids.EMPTY);
        ModList mods = ModList.get();
        mods.add(container);
        // Only this mod's own classes are constructed; the other mods are listed by id alone.
        for (String id : List.of("jei", "emi", "jade", "ponder")) mods.add(id, id);
        new Gardatec(modBus, container);
        new GardatecClient(modBus);

        // 2. Registration in NeoForge's order, then the mod-bus setup events.
        GameData.postRegisterEvents(modBus);
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        RegisterSpawnPlacementsEvent placements = new RegisterSpawnPlacementsEvent();
        post(new RegisterDataMapTypesEvent(), attributes, placements,
                new BlockEntityTypeAddBlocksEvent(), new RegisterCapabilitiesEvent(), new RegisterPayloadHandlersEvent());
        attributes.getAttributes().forEach(DefaultAttributes::put);
        placements.getPlacements().values().forEach(Host::place);
        // Only the client-resources pass is posted, while NeoForge also posts AddPackFindersEvent
        // for server data; the added packs are only recorded, never read by DataLoader.
        AddPackFindersEvent packFinders = new AddPackFindersEvent(PackType.CLIENT_RESOURCES);
        post(new RegisterMenuScreensEvent(), new EntityRenderersEvent.RegisterLayerDefinitions(),
                new EntityRenderersEvent.RegisterRenderers(), new RegisterClientExtensionsEvent(), packFinders);
        packs.addAll(packFinders.getAddedPacks());
        // No FMLCommonSetupEvent is posted before client setup as NeoForge does, so handlers for
        // it never run here.
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();

        // 4. The plugin hosts.
        JeiHost.load(GardatecJeiPlugin.class);
        EmiHost.load(GardatecEmiPlugin.class);
        JadeHost.load(GardatecJadePlugin.class);
        PonderIndex.registerAll();
    }

    private static <T extends net.minecraft.world.entity.Entity> void place(RegisterSpawnPlacementsEvent.Placement<T> p) {
        SpawnPlacements.replace(p.entityType(), p.placementType(), p.heightmap(), p.predicate());
    }

    private void post(Event... events) {
        for (Event e : events) modBus.post(e);
    }

    /** 5. A fresh world: server, overworld, its client view and one player on each side; 3. data loaded into it. */
    public void newWorld() {
        Sides.toClient.clear();
        Sides.toServer.clear();
        server = new MinecraftServer();
        level = server.addLevel(new ServerLevel(server));
        clientLevel = new ClientLevel();
        GameProfile profile = new GameProfile(UUID.fromString("5eed5eed-0000-4000-8000-000000000001"), "Dev");
        player = new ServerPlayer(server, level, profile);
        localPlayer = new LocalPlayer(minecraft, clientLevel, profile);
        Sides.server = server;
        Sides.serverLevel = level;
        Sides.clientLevel = clientLevel;
        Sides.serverPlayer = player;
        Sides.localPlayer = localPlayer;
        server.getPlayerList().add(player);
        level.addFreshEntity(player);
        clientLevel.addFreshEntity(localPlayer);
        minecraft.joinWorld(clientLevel, localPlayer);
        minecraft.setScreen(null);
        data.load(server);
    }

    /** Adds a data pack folder (data/&lt;ns&gt;/...) and reloads the data. */
    public void addPack(Path root) {
        data.addPack(root);
        data.load(server);
    }

    /** One game tick: the server (payloads in, levels, menus), then the client (payloads in, level, screen). */
    public void tick() {
        drain(Sides.toServer);
        server.tickStandIn();
        drain(Sides.toClient);
        clientLevel.tickStandIn();
        minecraft.tick();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    private static void drain(java.util.Deque<Runnable> queue) {
        for (int n = queue.size(); n > 0 && !queue.isEmpty(); n--) queue.poll().run();
    }

    // ---- a player's hand, as the game's input does it ----

    /** Right-clicks the face of the block at pos holding stack in the main hand, as the game's input does (server side). */
    public InteractionResult use(BlockPos pos, Direction face, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Unlike the game's input, no client-side use or packet runs: the server's game mode is
        // called directly, hitting the centre of the clicked face.
        return player.gameMode.rightClickBlock(new BlockHitResult(Vec3.atCenterOf(pos).relative(face, 0.5), face, pos, false));
    }

    public BlockState state(BlockPos pos) { return level.getBlockState(pos); }

    public static void main(String[] args) {
        Host host = boot();
        host.tick(20);
        print("blocks", BuiltInRegistries.BLOCK);
        print("items", BuiltInRegistries.ITEM);
        print("block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        print("menus", BuiltInRegistries.MENU);
        print("payloads", net.neoforged.neoforge.network.registration.PayloadRegistrar.registered());
        print("capabilities", RegisterCapabilitiesEvent.registered());
        print("screens", net.minecraft.client.gui.screens.MenuScreens.screens().keySet().stream()
                .map(t -> String.valueOf(BuiltInRegistries.MENU.getKey(t))).toList());
        print("renderers", EntityRenderersEvent.RegisterRenderers.registered());
        print("packs", host.packs.stream().map(p -> p.packLocation() + " (" + p.packName().getString() + ")").toList());
        List<String> plugins = new ArrayList<>();
        JeiHost.plugins.forEach(p -> plugins.add("jei: " + p.getClass().getName()));
        EmiHost.plugins.forEach(p -> plugins.add("emi: " + p.getClass().getName()));
        JadeHost.plugins.forEach(p -> plugins.add("jade: " + p.getClass().getName()));
        PonderIndex.getPlugins().forEach(p -> plugins.add("ponder: " + p.getClass().getName()));
        print("plugins", plugins);
        System.out.println("ticked 20 times; game time " + host.level.getGameTime());
    }

    private static <T> void print(String what, Registry<T> registry) {
        print(what, registry.keySet().stream().filter(id -> id.getNamespace().equals(Gardatec.MODID)).sorted().map(ResourceLocation::toString).toList());
    }

    private static void print(String what, List<String> names) {
        System.out.println(what + " (" + names.size() + "):");
        for (String n : names) System.out.println("  " + n);
    }
}
