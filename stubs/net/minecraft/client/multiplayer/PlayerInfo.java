// Stand-in for Minecraft 1.21.1's PlayerInfo: a listed player's profile and skin.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;
    private PlayerSkin skin;

    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) {
        this.profile = profile;
        this.skin = DefaultPlayerSkin.get(profile);
    }

    public GameProfile getProfile() { return profile; }

    public PlayerSkin getSkin() { return skin; }

    /** Stand-in setter (Minecraft fetches skins from the session service). */
    public void setSkin(PlayerSkin skin) { this.skin = skin; }
}
