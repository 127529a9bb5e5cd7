/*
 * Converts the reputation attachment to and from a CompoundTag by letting ReputationData read and
 * write its own form; the holder and registry provider go unused.
 */
package syvilor.reputation;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

/**
 * Saves the REPUTATION attachment through ReputationData's own NBT form.
 */
public class ReputationSerializer implements IAttachmentSerializer<CompoundTag, ReputationData> {

    @Override
    public ReputationData read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
        // Each load starts from a new, empty object that loadNBT then fills.
        ReputationData data = new ReputationData();
        data.loadNBT(tag);
        return data;
    }

    @Override
    public CompoundTag write(ReputationData attachment, HolderLookup.Provider provider) {
        return attachment.saveNBT();
    }
}
