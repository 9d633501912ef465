package com.gardatec;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Awards the mod's grantable advancements straight from code.
 */
public final class GardatecAdvancements {

    public static final String FEED_RADIO = "feed_radio";
    public static final String CELL_TOWER = "cell_tower";
    public static final String FIRST_ORDER = "first_order";
    public static final String SIXTEEN_CANDLES = "sixteen_candles";
    public static final String ALL_SIDES = "all_sides";
    public static final String SPIRIT_BOARD = "spirit_board";
    public static final String SCORCHED_SPAWNER = "scorched_spawner";

    /** Grants the advancement {@code path} to {@code player}, if it exists. No-op for client players. */
    public static void award(Player player, String path) {
        // Advancements are tracked only on the server, so client-side players are skipped.
        if (!(player instanceof ServerPlayer sp)) return;
        var server = sp.server;
        if (server == null) return;
        // A path with no loaded advancement gives null, and nothing is awarded.
        AdvancementHolder holder = server.getAdvancements().get(Gardatec.id(path));
        // The advancement must define a criterion named "done" for this grant to count.
        if (holder != null) sp.getAdvancements().award(holder, "done");
    }

    private GardatecAdvancements() {}
}
