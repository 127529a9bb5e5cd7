// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.attachment;

public class AttachmentType<T> {
}
