// Stand-in for Minecraft 1.21.1's DefaultPlayerSkin: the default skins, picked from a player's UUID.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final PlayerSkin[] SKINS = new PlayerSkin[NAMES.length * 2];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            SKINS[i] = skin("slim", NAMES[i], PlayerSkin.Model.SLIM);
            SKINS[NAMES.length + i] = skin("wide", NAMES[i], PlayerSkin.Model.WIDE);
        }
    }

    private static PlayerSkin skin(String kind, String name, PlayerSkin.Model model) {
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + kind + "/" + name + ".png"),
                null, null, null, model, true);
    }

    public static ResourceLocation getDefaultTexture() { return getDefaultSkin().texture(); }

    public static PlayerSkin getDefaultSkin() { return SKINS[NAMES.length + 6]; }

    public static PlayerSkin get(UUID id) { return SKINS[Math.floorMod(id.hashCode(), SKINS.length)]; }

    public static PlayerSkin get(GameProfile profile) { return get(profile.getId()); }
}
