// Stand-in for Minecraft 1.21.1's ClientPacketListener: the connection's list of online players (packets go through standin.Sides).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Host: lists a player as online. */
    public PlayerInfo addPlayer(GameProfile profile) {
        PlayerInfo info = new PlayerInfo(profile, false);
        playerInfoMap.put(profile.getId(), info);
        return info;
    }

    /** Host: unlists a player. */
    public void removePlayer(UUID id) { playerInfoMap.remove(id); }

    public Collection<PlayerInfo> getOnlinePlayers() { return Collections.unmodifiableCollection(playerInfoMap.values()); }

    /**
     * Returns every online player here, unlike Minecraft, which returns only the players flagged
     * as listed in the tab list.
     */
    public Collection<PlayerInfo> getListedOnlinePlayers() { return getOnlinePlayers(); }

    public Collection<UUID> getOnlinePlayerIds() { return Collections.unmodifiableSet(playerInfoMap.keySet()); }

    @Nullable
    public PlayerInfo getPlayerInfo(UUID id) { return playerInfoMap.get(id); }

    @Nullable
    public PlayerInfo getPlayerInfo(String name) {
        return playerInfoMap.values().stream().filter(p -> p.getProfile().getName().equals(name)).findFirst().orElse(null);
    }

    public ClientLevel getLevel() { return minecraft.level; }

    public RegistryAccess registryAccess() { return RegistryAccess.global(); }
}
