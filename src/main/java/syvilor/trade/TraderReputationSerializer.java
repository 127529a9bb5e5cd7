/*
 * Converts per-trader reputation to and from a compound tag: read starts from an empty
 * TraderReputationData and lets load fill reputation and both carried trade remainders, and write
 * returns save's tag with the same three keys.
 */
package syvilor.trade;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

/**
 * Saves the TRADER_REPUTATION attachment.
 */
public class TraderReputationSerializer implements IAttachmentSerializer<CompoundTag, TraderReputationData> {

    @Override
    public TraderReputationData read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
        TraderReputationData data = new TraderReputationData();
        data.load(tag);
        return data;
    }

    @Override
    public CompoundTag write(TraderReputationData attachment, HolderLookup.Provider provider) {
        return attachment.save();
    }
}
