// Stand-in for Jade's Accessor: what the player looks at, with the level and the server's data.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public interface Accessor<T extends HitResult> {
    Level getLevel();

    Player getPlayer();

    /** The tag the server data providers filled; empty until it arrives. */
    CompoundTag getServerData();

    T getHitResult();

    boolean isServerConnected();

    boolean showDetails();
}
