/*
 * Source and flowing tar share one rule: every flow parameter is picked by whether the level's
 * dimension type is ultra-warm. That check is read fresh through thick on each call.
 */
package com.gardatec.fluid;

import net.minecraft.world.level.LevelReader;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;

/** Source and flowing variants of tar. Flows slowly, and faster in ultra-warm dimensions. */
public final class TarFluid {

    private TarFluid() {}

    /**
     * True in ultra-warm dimension types, which is the only case that switches every value below
     * to its faster setting.
     */
    private static boolean thick(LevelReader level) {
        return level.dimensionType().ultraWarm(); // flows faster and farther in hot dimensions
    }

    public static class Source extends BaseFlowingFluid.Source {
        public Source(Properties props) { super(props); }
        /**
         * The tick delay is 10 when ultra-warm and 30 elsewhere, so tar updates three times as
         * often in hot dimensions.
         */
        @Override public int getTickDelay(LevelReader level) { return thick(level) ? 10 : 30; }
        /**
         * A slope search of 4 instead of 2 lets hot tar find downhill paths farther away.
         */
        @Override protected int getSlopeFindDistance(LevelReader level) { return thick(level) ? 4 : 2; }
        /**
         * With a drop-off of 2, tar loses two levels per block, so it spreads over fewer blocks
         * than with 1.
         */
        @Override protected int getDropOff(LevelReader level) { return thick(level) ? 1 : 2; }
    }

    public static class Flowing extends BaseFlowingFluid.Flowing {
        public Flowing(Properties props) { super(props); }
        /**
         * These mirror Source's values so that source and flowing tar behave alike.
         */
        @Override public int getTickDelay(LevelReader level) { return thick(level) ? 10 : 30; }
        @Override protected int getSlopeFindDistance(LevelReader level) { return thick(level) ? 4 : 2; }
        @Override protected int getDropOff(LevelReader level) { return thick(level) ? 1 : 2; }
    }
}
