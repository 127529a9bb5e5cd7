// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;


/** Values by id, both ways. */
public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The value, or null (a defaulted registry gives its default). */
    T get(ResourceLocation id);

    T get(ResourceKey<T> key);

    /** The id, or null (a defaulted registry gives its default id). */
    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    /** A holder for a value not yet registered; registering the value binds its key. */
    Holder.Reference<T> createIntrusiveHolder(T value);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }
}
