// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.fml.config;

/** A mod's config file; only its kinds are named here. */
public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }
}
