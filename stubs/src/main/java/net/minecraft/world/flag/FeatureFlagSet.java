// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.flag;

/** Feature flags; every feature is on here, so a set carries nothing. */
public final class FeatureFlagSet {
    static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {
    }
}
