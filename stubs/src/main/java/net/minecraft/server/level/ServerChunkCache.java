// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.server.level;

public class ServerChunkCache {
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level) {
        this.chunkMap = new ChunkMap(level);
    }

    public int getLoadedChunksCount() {
        return chunkMap.size();
    }
}
