// Stand-in for Minecraft 1.21.1's ServerPlayer: the server's player; opens menus (building the client twin through Sides), syncs menus, advancements, messages.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import standin.Sides;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final PlayerAdvancements advancements;
    private int containerCounter;
    private boolean disconnected;

    /** Sends a server menu's state to the same-id menu of the linked client player (next client phase). */
    private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
        @Override public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
            int id = menu.containerId, state = menu.incrementStateId();
            NonNullList<ItemStack> copies = NonNullList.create();
            for (ItemStack s : items) copies.add(s.copy());
            ItemStack c = carried.copy();
            int[] d = data.clone();
            toClient(id, m -> {
                m.initializeContents(state, copies, c);
                for (int i = 0; i < d.length; i++) m.setData(i, (short) d[i]);
            });
        }
        @Override public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            int id = menu.containerId, state = menu.incrementStateId();
            ItemStack copy = stack.copy();
            toClient(id, m -> { if (slot < m.slots.size()) m.setItem(slot, state, copy); });
        }
        @Override public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            // The state id is left unchanged here, unlike the game, which sends the carried stack
            // with menu.incrementStateId().
            ItemStack copy = stack.copy();
            toClient(menu.containerId, m -> m.setCarried(copy));
        }
        @Override public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            // data slots travel as shorts, as in vanilla's set-data packet
            toClient(menu.containerId, m -> m.setData(id, (short) value));
        }
    };

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
        this.gameMode = new ServerPlayerGameMode(this);
        this.advancements = new PlayerAdvancements(this);
        initMenu(inventoryMenu);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public PlayerAdvancements getAdvancements() { return advancements; }
    public boolean hasDisconnected() { return disconnected; }
    /** Host: marks the player as gone (menus then drop instead of returning items). */
    public void disconnect() {
        disconnected = true;
        connection.disconnect();
    }

    private void toClient(int containerId, Consumer<AbstractContainerMenu> action) {
        // Only the player linked through Sides reaches a client in this stub, where the game sends
        // each player's updates over that player's own connection.
        if (Sides.serverPlayer != this) return;
        Sides.toClient.add(() -> {
            LocalPlayer lp = Sides.localPlayer;
            if (lp == null) return;
            AbstractContainerMenu m = containerId == 0 ? lp.inventoryMenu : lp.containerMenu.containerId == containerId ? lp.containerMenu : null;
            if (m != null) action.accept(m);
        });
    }

    public void initMenu(AbstractContainerMenu menu) {
        menu.setSynchronizer(containerSynchronizer);
    }

    public void nextContainerCounter() { containerCounter = containerCounter % 100 + 1; }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) { return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null); }

    /**
     * Builds the server menu, makes it the open one, and (for the linked player) queues the client half:
     * the client menu from MenuType.create(id, inventory, the same extra-data bytes), and its screen.
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        // A null menu only gives empty here, while the game also tells a spectator player that the
        // container cannot be opened.
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        if (extraData != null) extraData.accept(buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        buf.release();
        MenuType<?> type = menu.getType();
        Component title = provider.getDisplayName();
        // This returns the menu's own id, where the game returns the counter value it passed to
        // createMenu.
        int id = menu.containerId;
        if (Sides.serverPlayer == this) Sides.toClient.add(() -> openOnClient(type, id, title, bytes));
        containerMenu = menu;
        initMenu(menu);
        return OptionalInt.of(id);
    }

    private static <T extends AbstractContainerMenu> void openOnClient(MenuType<T> type, int id, Component title, byte[] bytes) {
        LocalPlayer lp = Sides.localPlayer;
        if (lp == null) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), lp.registryAccess());
        T menu = MenuScreens.create(type, Minecraft.getInstance(), id, title, buf);
        if (lp.containerMenu != menu) lp.containerMenu = menu;
    }

    /** Closes the open menu here and on the client. */
    @Override
    public void closeContainer() {
        int id = containerMenu.containerId;
        if (Sides.serverPlayer == this && id != 0) Sides.toClient.add(() -> {
            LocalPlayer lp = Sides.localPlayer;
            if (lp != null && lp.containerMenu.containerId == id) lp.clientSideCloseContainer();
        });
        doCloseContainer();
    }

    /** Closes the open menu on the server only (the client asked for it). */
    @Override
    public void doCloseContainer() {
        // With the inventory itself open, this stub skips removed() and transferState, which the
        // game calls even then.
        if (containerMenu != inventoryMenu) {
            containerMenu.removed(this);
            inventoryMenu.transferState(containerMenu);
        }
        containerMenu = inventoryMenu;
    }

    @Override
    public void tick() {
        super.tick();
        // No stillValid check follows, so the menu stays open here where the game would close it
        // once stillValid turns false.
        containerMenu.broadcastChanges();
    }

    /** Shown to the player (recorded; the linked client player records it too). */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
        if (Sides.serverPlayer == this) Sides.toClient.add(() -> { if (Sides.localPlayer != null) Sides.localPlayer.displayClientMessage(message, actionBar); });
    }

    @Override
    public void sendSystemMessage(Component message) {
        super.sendSystemMessage(message);
        if (Sides.serverPlayer == this) Sides.toClient.add(() -> { if (Sides.localPlayer != null) Sides.localPlayer.sendSystemMessage(message); });
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) displayClientMessage(message, true); else sendSystemMessage(message);
    }
}
