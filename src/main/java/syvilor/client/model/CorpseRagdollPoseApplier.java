package syvilor.client.model;

import syvilor.entity.CorpseEntity;
import syvilor.entity.ragdoll.RagdollState;

import net.minecraft.util.Mth;

import software.bernie.geckolib.model.GeoModel;

/**
 * Tilts a corpse model (the body or a piece of its gear) by the corpse's ragdoll fall: the Waist
 * bone, which carries the whole body, leans toward the fall direction by the ragdoll's angle. All
 * models of one corpse get the same tilt, so the gear stays on the body.
 */
public final class CorpseRagdollPoseApplier {

    private CorpseRagdollPoseApplier() {}

    public static void apply(GeoModel<?> model, CorpseEntity corpse) {
        // Corpses made without ragdoll physics keep their animated pose.
        if (!corpse.hasRagdollPhysics()) return;
        RagdollState ragdoll = corpse.getRagdollState();
        float tilt = ragdoll.getAngle() * Mth.DEG_TO_RAD;
        // The fall direction relative to the way the body faces: 0 falls forward, 180 backward.
        float relativeYaw = Mth.wrapDegrees(ragdoll.getFallYaw() - corpse.getYRot()) * Mth.DEG_TO_RAD;
        model.getBone("Waist").ifPresent(b -> {
            b.setRotX(b.getRotX() - tilt * Mth.cos(relativeYaw));
            b.setRotZ(b.getRotZ() + tilt * Mth.sin(relativeYaw));
        });
    }
}
