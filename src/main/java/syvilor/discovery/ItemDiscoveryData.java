package syvilor.discovery;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * The set of item ids a player has discovered. Starts empty.
 * <p>
 * Hard-capped at {@value #MAX_ENTRIES}: ids past the cap are silently dropped.
 */
public final class ItemDiscoveryData {
    /** Hard upper bound on persisted/synced discovery entries. */
    public static final int MAX_ENTRIES = 4096;

    /**
     * Decoding goes through the collection constructor, so loaded lists get null filtering and the
     * cap. Encoding preserves insertion order.
     */
    public static final Codec<ItemDiscoveryData> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(ResourceLocation.CODEC.listOf().fieldOf("discovered")
                    .forGetter(data -> List.copyOf(data.discovered)))
            .apply(instance, ItemDiscoveryData::new));

    /**
     * Insertion-ordered with duplicates collapsed, so discovery order survives save and sync.
     */
    private final Set<ResourceLocation> discovered = new LinkedHashSet<>();

    public ItemDiscoveryData() {
    }

    public ItemDiscoveryData(Collection<ResourceLocation> initial) {
        for (ResourceLocation id : initial) {
            // Past the cap, the rest of the input is dropped in iteration order.
            if (discovered.size() >= MAX_ENTRIES) break;
            if (id != null) discovered.add(id);
        }
    }

    public boolean has(ResourceLocation itemId) {
        return itemId != null && discovered.contains(itemId);
    }

    /** @return true when the id was newly added. */
    public boolean add(ResourceLocation itemId) {
        // At the cap a new id also returns false, which looks the same as a duplicate to callers.
        if (itemId == null || discovered.size() >= MAX_ENTRIES) return false;
        return discovered.add(itemId);
    }

    /** @return true when the id was present and got removed. */
    public boolean remove(ResourceLocation itemId) {
        return itemId != null && discovered.remove(itemId);
    }

    public void clear() {
        discovered.clear();
    }

    public int size() {
        return discovered.size();
    }

    /** Unmodifiable live view, insertion-ordered. */
    public Set<ResourceLocation> view() {
        // The view reflects later changes. Mutating the set while iterating the view fails as with
        // any Java set.
        return Collections.unmodifiableSet(discovered);
    }

    /** Replaces the whole set. */
    public void replaceAll(Collection<ResourceLocation> ids) {
        // The set is cleared before ids is read, so passing this object's own view() leaves it
        // empty.
        discovered.clear();
        for (ResourceLocation id : ids) {
            if (discovered.size() >= MAX_ENTRIES) break;
            if (id != null) discovered.add(id);
        }
    }

    public ItemDiscoveryData copy() {
        // The copy has its own set, so later changes on either side don't affect the other.
        return new ItemDiscoveryData(discovered);
    }
}
