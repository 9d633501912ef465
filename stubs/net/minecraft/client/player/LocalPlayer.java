// Stand-in for Minecraft 1.21.1's LocalPlayer: the client's player; closing a container closes it here, clears the screen and closes the server's menu through standin.Sides.toServer.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import standin.Sides;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.minecraft = minecraft;
    }

    /** Closes the open menu on both sides: the server's (through Sides) and this one, with its screen. */
    @Override
    public void closeContainer() {
        int id = containerMenu.containerId;
        Sides.toServer.add(() -> {
            ServerPlayer server = Sides.serverPlayer;
            if (server != null && server.containerMenu.containerId == id) server.doCloseContainer();
        });
        clientSideCloseContainer();
    }

    /** Closes the menu on this side only (also what the server's close does here) and clears the screen. */
    public void clientSideCloseContainer() {
        containerMenu = inventoryMenu; // the screen's removed() tells the menu
        minecraft.setScreen(null);
    }
}
