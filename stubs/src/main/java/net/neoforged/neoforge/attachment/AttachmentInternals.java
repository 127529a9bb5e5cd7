// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.attachment;

import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;

/** Copying and (de)serializing attachments, for the host and Entity. */
public final class AttachmentInternals {
    private AttachmentInternals() {
    }

    /**
     * Copies attachments onto a new entity that replaces an old one: on death only the types built
     * with copyOnDeath(), otherwise all of them. Values with a serializer are copied by writing and
     * reading them back; others are shared.
     */
    public static void copyEntityAttachments(Entity from, Entity to, boolean isDeath) {
        HolderLookup.Provider provider = from.registryAccess();
        for (Map.Entry<AttachmentType<?>, Object> e : ((AttachmentHolder) from).attachments.entrySet()) {
            AttachmentType<?> type = e.getKey();
            if (isDeath && !type.copyOnDeath) continue;
            Object value = e.getValue();
            if (type.serializer != null) {
                Tag saved = write(type, value, provider);
                value = saved == null ? type.defaultValueSupplier.get() : read(type, to, saved, provider);
            }
            ((AttachmentHolder) to).attachments.put(type, value);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> Tag write(AttachmentType<T> type, Object value, HolderLookup.Provider provider) {
        if (type.serializer == null) return null;
        return ((IAttachmentSerializer<Tag, T>) type.serializer).write((T) value, provider);
    }

    @SuppressWarnings("unchecked")
    static <T> T read(AttachmentType<T> type, IAttachmentHolder holder, Tag tag, HolderLookup.Provider provider) {
        return ((IAttachmentSerializer<Tag, T>) type.serializer).read(holder, tag, provider);
    }
}
