// Stand-in for Minecraft 1.21.1's DeltaTracker: the partial tick between game ticks.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0.0F);
    DeltaTracker ONE = new DefaultValue(1.0F);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    record DefaultValue(float value) implements DeltaTracker {
        public float getGameTimeDeltaTicks() { return value; }
        public float getGameTimeDeltaPartialTick(boolean runsNormally) { return value; }
        public float getRealtimeDeltaTicks() { return value; }
    }

    /** The client's timer; the host may set the partial tick a frame is drawn at. */
    class Timer implements DeltaTracker {
        private float partialTick;

        public void setPartialTick(float partialTick) { this.partialTick = partialTick; }

        void advance() { partialTick = 0.0F; }

        public float getGameTimeDeltaTicks() { return 1.0F; }
        public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
        public float getRealtimeDeltaTicks() { return 1.0F; }
    }
}
