// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.entity;

/** Limb-swing state read by animations. The stand-in draws nothing, so the limbs stay at rest. */
public class WalkAnimationState {
    private float speed;

    public boolean isMoving() {
        return speed > 1.0E-5F;
    }
}
