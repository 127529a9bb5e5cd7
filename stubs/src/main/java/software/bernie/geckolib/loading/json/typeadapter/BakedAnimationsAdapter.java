// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.loading.json.typeadapter;

import java.util.Map;

/** Reads animation files; while files are baked, equal keyframe values are shared through this cache. */
public class BakedAnimationsAdapter {
	public static Map<String, Object> COMPRESSION_CACHE = null;
}
