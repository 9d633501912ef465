// Stand-in for Minecraft 1.21.1's ClientLevel: the client's view of a level (isClientSide true), built by the host.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, true);
    }

    /** The client view of the overworld. */
    public ClientLevel() { this(Level.OVERWORLD, DimensionType.OVERWORLD); }
}
