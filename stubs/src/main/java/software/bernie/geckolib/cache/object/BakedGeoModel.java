// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

/**
 * A model ready to render: its top-level bones. The stand-in host has no geometry files, so a
 * model holds the bones asked for by name: {@link #getBone} adds a top-level bone the first time a
 * name is asked for, and that bone then keeps what is set on it.
 */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
	public Optional<GeoBone> getBone(String name) {
		for (GeoBone bone : topLevelBones) {
			GeoBone found = searchForChildBone(bone, name);
			if (found != null) return Optional.of(found);
		}
		GeoBone bone = new GeoBone(null, name, false, null, false, false);
		topLevelBones.add(bone);
		return Optional.of(bone);
	}

	public GeoBone searchForChildBone(GeoBone parent, String name) {
		if (parent.getName().equals(name)) return parent;
		for (GeoBone child : parent.getChildBones()) {
			GeoBone found = searchForChildBone(child, name);
			if (found != null) return found;
		}
		return null;
	}
}
