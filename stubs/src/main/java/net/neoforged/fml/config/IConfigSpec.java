// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.fml.config;

/** A config's definition, as ModContainer.registerConfig takes it. */
public interface IConfigSpec {
}
