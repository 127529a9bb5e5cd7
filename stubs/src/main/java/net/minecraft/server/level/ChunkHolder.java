// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

/** A loaded chunk as the chunk map holds it. */
public class ChunkHolder {
    private final LevelChunk chunk;

    public ChunkHolder(LevelChunk chunk) {
        this.chunk = chunk;
    }

    public LevelChunk getChunkToSend() {
        return chunk;
    }
}
