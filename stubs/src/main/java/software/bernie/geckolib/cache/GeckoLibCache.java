// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import software.bernie.geckolib.loading.FileLoader;
import software.bernie.geckolib.loading.object.BakedAnimations;

/** Loads GeckoLib's resource files. */
public final class GeckoLibCache {
	/**
	 * GeckoLib skips animation files from a fixed set of namespaces; this set is empty, so this
	 * stub loads the files of every namespace.
	 */
	private static final Set<String> EXCLUDED_NAMESPACES = Set.of();

	private GeckoLibCache() {
	}

	/** Bakes every animation file under "animations" and hands each to the consumer. */
	private static CompletableFuture<Void> loadAnimations(Executor backgroundExecutor, ResourceManager resourceManager,
			BiConsumer<ResourceLocation, BakedAnimations> elementConsumer) {
		return CompletableFuture.runAsync(() -> {
			Map<ResourceLocation, Resource> resources = resourceManager.listResources("animations",
					fileName -> fileName.toString().endsWith(".json"));
			for (ResourceLocation location : resources.keySet()) {
				if (EXCLUDED_NAMESPACES.contains(location.getNamespace())) continue;
				elementConsumer.accept(location, FileLoader.loadAnimationsFile(location, resourceManager));
			}
		}, backgroundExecutor);
	}
}
