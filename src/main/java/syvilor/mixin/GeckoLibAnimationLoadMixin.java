/*
 * Takes over GeckoLib's animation loading so the returned future completes only after every
 * animation file has been baked and handed to the consumer. The HEAD injection supplies its own
 * future, which cancels the original method. That future creates the shared compression cache,
 * runs syvilor$bakeAll and then clears the cache, each stage on the background executor.
 * syvilor$bakeAll lists the JSON files under animations, bakes each one as its own task and feeds
 * the results to the consumer one at a time.
 */
package syvilor.mixin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.loading.FileLoader;
import software.bernie.geckolib.loading.json.typeadapter.BakedAnimationsAdapter;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.util.CompoundException;

@Mixin(GeckoLibCache.class)
public class GeckoLibAnimationLoadMixin {

    @Unique
    private static final Logger SYVILOR$LOGGER = LogManager.getLogger("syvilor/GeckoLibAnimationLoad");

    @Shadow @Final
    private static Set<String> EXCLUDED_NAMESPACES;

    @Inject(method = "loadAnimations", at = @At("HEAD"), cancellable = true, remap = false)
    private static void syvilor$loadAnimationsAwaited(
            Executor backgroundExecutor,
            ResourceManager resourceManager,
            BiConsumer<ResourceLocation, BakedAnimations> elementConsumer,
            CallbackInfoReturnable<CompletableFuture<Void>> cir) {
        // The clearing stage waits for the composed future, so the cache stays set until every
        // bake task started by syvilor$bakeAll has finished and been delivered.
        cir.setReturnValue(CompletableFuture.runAsync(() -> {
            BakedAnimationsAdapter.COMPRESSION_CACHE = new ConcurrentHashMap<>();
        }, backgroundExecutor).thenComposeAsync(ignored ->
                syvilor$bakeAll(backgroundExecutor, resourceManager, elementConsumer),
                backgroundExecutor).thenRunAsync(() -> {
            BakedAnimationsAdapter.COMPRESSION_CACHE = null;
        }, backgroundExecutor));
    }

    @Unique
    private static CompletableFuture<Void> syvilor$bakeAll(
            Executor executor,
            ResourceManager resourceManager,
            BiConsumer<ResourceLocation, BakedAnimations> elementConsumer) {
        return CompletableFuture.supplyAsync(
                        () -> resourceManager.listResources("animations", fileName -> fileName.toString().endsWith(".json")),
                        executor)
                .thenApplyAsync(resources -> {
                    // Every bake task is started here before any is joined, so the files bake in
                    // parallel on the executor.
                    Map<ResourceLocation, CompletableFuture<BakedAnimations>> tasks = new HashMap<>();
                    for (Map.Entry<ResourceLocation, Resource> entry : resources.entrySet()) {
                        ResourceLocation resource = entry.getKey();
                        tasks.put(resource, CompletableFuture.supplyAsync(
                                () -> syvilor$bake(resource, resourceManager), executor));
                    }
                    return tasks;
                }, executor)
                .thenAcceptAsync(tasks -> {
                    // Results are delivered from this single stage, so the consumer is called
                    // sequentially, in HashMap order rather than file-name order. Files whose
                    // namespace, compared in lower case, is excluded are still baked but are never
                    // delivered.
                    for (Map.Entry<ResourceLocation, CompletableFuture<BakedAnimations>> entry : tasks.entrySet()) {
                        if (EXCLUDED_NAMESPACES.contains(entry.getKey().getNamespace().toLowerCase(Locale.ROOT))) continue;

                        // A failure in one delivery is logged, and the loop goes on to the next
                        // file.
                        try {
                            elementConsumer.accept(entry.getKey(), entry.getValue().join());
                        } catch (Exception ex) {
                            SYVILOR$LOGGER.error("Failed to bake animation file {}", entry.getKey(), ex);
                        }
                    }
                }, executor);
    }

    @Unique
    private static BakedAnimations syvilor$bake(ResourceLocation resource, ResourceManager resourceManager) {
        // Any load failure is logged and replaced by an empty BakedAnimations, so one broken file
        // cannot fail the other tasks, and its location still reaches the consumer with no
        // animations.
        try {
            return FileLoader.loadAnimationsFile(resource, resourceManager);
        } catch (CompoundException ex) {
            SYVILOR$LOGGER.error("{}: Error loading animation file", resource, ex);
            return new BakedAnimations(new HashMap<>());
        } catch (Exception ex) {
            SYVILOR$LOGGER.error("{}: Error loading animation file", resource, ex);
            return new BakedAnimations(new HashMap<>());
        }
    }
}
