// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class DimensionType {
    /** Where a dimension's files live in the world folder: the overworld at the top, others under dimensions/ns/path. */
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path worldDir) {
        if (dimension == Level.OVERWORLD || dimension.equals(Level.OVERWORLD)) {
            return worldDir;
        }
        return worldDir.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
    }
}
