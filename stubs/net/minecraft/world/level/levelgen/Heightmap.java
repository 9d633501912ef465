// Stand-in for Minecraft 1.21.1's Heightmap: the kinds of "highest block" a column can be asked for.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    private Heightmap() {}

    public enum Types implements StringRepresentable {
        WORLD_SURFACE_WG("WORLD_SURFACE_WG", s -> !s.isAir()),
        WORLD_SURFACE("WORLD_SURFACE", s -> !s.isAir()),
        OCEAN_FLOOR_WG("OCEAN_FLOOR_WG", BlockState::blocksMotion),
        OCEAN_FLOOR("OCEAN_FLOOR", BlockState::blocksMotion),
        MOTION_BLOCKING("MOTION_BLOCKING", s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
        /**
         * Leaves count as blocking here, so this type gives the same heights as MOTION_BLOCKING.
         * Vanilla's predicate also rejects leaves blocks.
         */
        MOTION_BLOCKING_NO_LEAVES("MOTION_BLOCKING_NO_LEAVES", s -> s.blocksMotion() || !s.getFluidState().isEmpty());

        private final String serializationKey;
        private final Predicate<BlockState> isOpaque;

        Types(String key, Predicate<BlockState> isOpaque) {
            this.serializationKey = key;
            this.isOpaque = isOpaque;
        }

        public String getSerializationKey() { return serializationKey; }

        public Predicate<BlockState> isOpaque() { return isOpaque; }

        @Override public String getSerializedName() { return serializationKey; }
    }
}
