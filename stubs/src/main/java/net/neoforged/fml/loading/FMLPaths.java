// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Folders of the game directory, which is the working directory. */
public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Path.of(relative).toAbsolutePath();
    }
}
