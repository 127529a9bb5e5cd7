// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.attachment;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

/** Turns an attachment into a tag and back. */
public interface IAttachmentSerializer<S extends Tag, T> {
    T read(IAttachmentHolder holder, S tag, HolderLookup.Provider provider);

    /** Null means: nothing to save. */
    S write(T attachment, HolderLookup.Provider provider);
}
