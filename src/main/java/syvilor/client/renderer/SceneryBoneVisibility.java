package syvilor.client.renderer;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/// Shows only one top-level GeoBone of a loaded scenery model, hiding all its
/// siblings (for models that bundle several buildings into one file under
/// separate top-level bones). A null bone name shows every bone.
final class SceneryBoneVisibility {
    private SceneryBoneVisibility() {}

    static void apply(BakedGeoModel model, String visibleBone) {
        if (model == null) return;
        for (GeoBone bone : model.topLevelBones()) {
            // Only top-level bones are touched; nested bones follow their parent. A name matching
            // no bone hides them all.
            bone.setHidden(visibleBone != null && !bone.getName().equals(visibleBone));
        }
    }
}
