// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

/** Events about a chunk of a level being loaded or unloaded. */
public abstract class ChunkEvent extends Event {
    private final LevelChunk chunk;
    private final LevelAccessor level;

    protected ChunkEvent(LevelChunk chunk, LevelAccessor level) {
        this.chunk = chunk;
        this.level = level;
    }

    public LevelChunk getChunk() {
        return chunk;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public static class Load extends ChunkEvent {
        public Load(LevelChunk chunk, LevelAccessor level) {
            super(chunk, level);
        }
    }

    public static class Unload extends ChunkEvent {
        public Unload(LevelChunk chunk, LevelAccessor level) {
            super(chunk, level);
        }
    }
}
