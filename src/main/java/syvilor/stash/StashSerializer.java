/*
 * Converts the stash attachment to and from a compound tag: read builds a default-sized StashData
 * and lets load restore height, items and bundle flags; write returns save's tag, which uses the
 * same keys.
 */
package syvilor.stash;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

/**
 * Saves the STASH attachment through StashData's own NBT form.
 */
public class StashSerializer implements IAttachmentSerializer<CompoundTag, StashData> {

    @Override
    public StashData read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
        StashData data = new StashData();
        data.load(tag, provider);
        return data;
    }

    @Override
    public CompoundTag write(StashData attachment, HolderLookup.Provider provider) {
        return attachment.save(provider);
    }
}
