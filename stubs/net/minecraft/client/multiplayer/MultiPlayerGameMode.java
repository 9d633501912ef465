// Stand-in for Minecraft 1.21.1's MultiPlayerGameMode: the client's menu clicks - predicted on the client menu, then run on the server's menu of the same container id through standin.Sides.toServer.
package net.minecraft.client.multiplayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import standin.Sides;

public class MultiPlayerGameMode {
    private static final Logger LOGGER = LoggerFactory.getLogger(MultiPlayerGameMode.class);
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (containerId != menu.containerId) {
            LOGGER.warn("Ignoring click in mismatching container. Click in {}, player has {}.", containerId, menu.containerId);
            return;
        }
        menu.clicked(slotId, button, type, player);
        Sides.toServer.add(() -> {
            ServerPlayer server = Sides.serverPlayer;
            if (server == null) return;
            AbstractContainerMenu serverMenu = server.containerMenu;
            if (serverMenu.containerId != containerId || !serverMenu.stillValid(server)) return;
            if (slotId < -1 && slotId != -999 || slotId >= serverMenu.slots.size()) return;
            serverMenu.clicked(slotId, button, type, server);
            serverMenu.broadcastChanges();
        });
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        Sides.toServer.add(() -> {
            ServerPlayer server = Sides.serverPlayer;
            if (server == null) return;
            AbstractContainerMenu serverMenu = server.containerMenu;
            if (serverMenu.containerId != containerId || !serverMenu.stillValid(server)) return;
            if (serverMenu.clickMenuButton(server, buttonId)) serverMenu.broadcastChanges();
        });
    }

    /**
     * Right-click on a block (added by H3): the 1.21.1 rule runs on the client first (prediction, client-only
     * screens), then on the server's player through Sides.toServer (see ServerPlayerGameMode.useItemOn).
     */
    public net.minecraft.world.InteractionResult useItemOn(net.minecraft.client.player.LocalPlayer player, net.minecraft.world.InteractionHand hand,
                                                           net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.world.InteractionResult r = net.minecraft.server.level.ServerPlayerGameMode.useItemOn(player, player.level(), player.getItemInHand(hand), hand, hit);
        Sides.toServer.add(() -> {
            ServerPlayer server = Sides.serverPlayer;
            if (server != null) server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit);
        });
        return r;
    }

    /** Right-click in the air (added by H3): Item.use on the client, then on the server's player. */
    public net.minecraft.world.InteractionResult useItem(Player player, net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.InteractionResult r = net.minecraft.server.level.ServerPlayerGameMode.useItem(player, player.level(), player.getItemInHand(hand), hand);
        Sides.toServer.add(() -> {
            ServerPlayer server = Sides.serverPlayer;
            if (server != null) server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
        });
        return r;
    }
}
