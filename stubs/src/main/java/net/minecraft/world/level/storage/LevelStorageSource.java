// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

public class LevelStorageSource {
    /** Access to one world's folder. */
    public static class LevelStorageAccess {
        private final Path worldDir;

        public LevelStorageAccess(Path worldDir) {
            this.worldDir = worldDir;
        }

        public Path getWorldDir() {
            return worldDir;
        }
    }
}
