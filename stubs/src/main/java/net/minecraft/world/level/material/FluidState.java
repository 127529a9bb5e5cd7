// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.level.material;

/** The fluid in a block; this host has no fluids, so there is only the empty one. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {
    }

    public boolean isEmpty() {
        return true;
    }
}
