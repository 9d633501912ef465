// Stand-in for Minecraft 1.21.1's MinecraftServer (integrated): levels, player list, advancements, recipes, registries.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess.Frozen registryAccess = RegistryAccess.global();
    private int tickCount;

    public MinecraftServer() {}

    public PlayerList getPlayerList() { return playerList; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public RegistryAccess.Frozen registryAccess() { return registryAccess; }

    /** Host: adds a level (the overworld first). */
    public ServerLevel addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
        return level;
    }

    /** The overworld, made on first use if the host added none. */
    public ServerLevel overworld() {
        ServerLevel l = levels.get(Level.OVERWORLD);
        if (l == null) l = addLevel(new ServerLevel(this));
        return l;
    }

    @Nullable public ServerLevel getLevel(ResourceKey<Level> key) {
        // The overworld is made on demand in this stub, while in the game a dimension that was
        // never added gives null.
        return key == Level.OVERWORLD || Level.OVERWORLD.equals(key) ? overworld() : levels.get(key);
    }
    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }

    public int getTickCount() { return tickCount; }

    /** Host: one server tick: every level ticks (its entities, players included), then open menus broadcast. */
    public void tickStandIn() {
        tickCount++;
        for (ServerLevel l : getAllLevels()) l.tickStandIn();
        for (ServerPlayer p : playerList.getPlayers()) p.containerMenu.broadcastChanges();
    }

    /**
     * This is fixed at true even off the server thread, and execute runs each task at once on the
     * caller, where the game may queue it for the server thread.
     */
    public boolean isSameThread() { return true; }
    public void execute(Runnable task) { task.run(); }
    public boolean isSingleplayer() { return true; }
    public boolean isDedicatedServer() { return false; }
}
