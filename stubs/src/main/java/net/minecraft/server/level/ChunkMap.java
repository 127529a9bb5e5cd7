// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.chunk.LevelChunk;

/** The level's loaded chunks: every chunk the level has made so far. */
public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    protected Iterable<ChunkHolder> getChunks() {
        List<ChunkHolder> holders = new ArrayList<>();
        for (LevelChunk chunk : level.loadedChunks()) {
            holders.add(new ChunkHolder(chunk));
        }
        return holders;
    }

    public int size() {
        return level.loadedChunks().size();
    }
}
