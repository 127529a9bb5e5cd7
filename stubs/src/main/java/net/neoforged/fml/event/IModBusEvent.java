// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.fml.event;

/** Marks events that are posted on the mod event bus. */
public interface IModBusEvent {
}
