// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client;

/** Time between ticks for smooth drawing. The stand-in host draws at whole ticks: always a full tick past the last. */
public interface DeltaTracker {
	float getGameTimeDeltaTicks();

	float getGameTimeDeltaPartialTick(boolean runsNormally);

	float getRealtimeDeltaTicks();

	class Timer implements DeltaTracker {
		@Override
		public float getGameTimeDeltaTicks() {
			return 1.0F;
		}

		@Override
		public float getGameTimeDeltaPartialTick(boolean runsNormally) {
			return 1.0F;
		}

		@Override
		public float getRealtimeDeltaTicks() {
			return 1.0F;
		}
	}
}
