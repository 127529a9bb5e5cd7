/*
 * Converts the CHARACTER attachment to and from NBT by handing both directions to CharacterData,
 * passing the registry lookup provider through unchanged.
 */
package syvilor.character;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

/**
 * Saves the CHARACTER attachment through CharacterData's own NBT form.
 */
public class CharacterSerializer implements IAttachmentSerializer<CompoundTag, CharacterData> {

    @Override
    public CharacterData read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
        // Each read starts from a fresh instance, so no earlier state carries over; the holder
        // argument is not used.
        CharacterData data = new CharacterData();
        data.load(tag, provider);
        return data;
    }

    @Override
    public CompoundTag write(CharacterData attachment, HolderLookup.Provider provider) {
        return attachment.saveNBT(provider);
    }
}
