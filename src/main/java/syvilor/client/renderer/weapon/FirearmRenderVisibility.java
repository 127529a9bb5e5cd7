package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.eating.ClientEatingState;

/**
 * Hides the first-person gun while the local player uses a consumable: the arms stow the gun and
 * play the heal clip, so the gun model is scaled away. The arms are drawn outside this scale.
 */
public final class FirearmRenderVisibility {

    private FirearmRenderVisibility() {}

    /** Scales the pose to nothing while eating, drinking or healing; otherwise leaves it as it is. */
    public static void applyConsumableScale(PoseStack poseStack) {
        if (ClientEatingState.isEating()) {
            poseStack.scale(0.0F, 0.0F, 0.0F);
        }
    }
}
