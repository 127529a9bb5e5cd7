// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforgespi.language;

/** What a loaded mod says about itself. */
public interface IModInfo {
    String getModId();

    String getVersion();
}
