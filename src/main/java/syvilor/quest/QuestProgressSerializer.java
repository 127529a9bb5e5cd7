/*
 * Converts the quest attachment to and from a CompoundTag by handing the tag to QuestProgress
 * itself; neither the holder nor the registry provider is used.
 */
package syvilor.quest;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

/**
 * Saves the QUESTS attachment through QuestProgress's own NBT form.
 */
public class QuestProgressSerializer implements IAttachmentSerializer<CompoundTag, QuestProgress> {

    @Override
    public QuestProgress read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
        // Each load builds a fresh object, so nothing carries over from any earlier state.
        QuestProgress progress = new QuestProgress();
        progress.loadNBT(tag);
        return progress;
    }

    @Override
    public CompoundTag write(QuestProgress attachment, HolderLookup.Provider provider) {
        return attachment.saveNBT();
    }
}
