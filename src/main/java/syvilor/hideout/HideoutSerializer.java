/*
 * Saves and loads the HIDEOUT attachment for NeoForge: write returns HideoutData.save's tag, and
 * read builds a fresh HideoutData whose load replaces its defaults with the saved state.
 */
package syvilor.hideout;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

/**
 * Saves the HIDEOUT attachment in the same form that is synced to the client.
 */
public class HideoutSerializer implements IAttachmentSerializer<CompoundTag, HideoutData> {

    @Override
    public HideoutData read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
        HideoutData data = new HideoutData();
        data.load(tag, provider);
        return data;
    }

    @Override
    public CompoundTag write(HideoutData attachment, HolderLookup.Provider provider) {
        return attachment.save(provider);
    }
}
