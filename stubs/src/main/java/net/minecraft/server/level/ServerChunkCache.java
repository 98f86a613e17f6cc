// Stand-in for Minecraft's ServerChunkCache: loaded chunks stay loaded; the first load of a chunk
// posts ChunkEvent.Load, as the real server does. Region tickets are only counted.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<ChunkPos, LevelChunk> loaded = new HashMap<>();
    public int tickets;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return loaded.get(new ChunkPos(x, z));
    }

    /**
     * The status is ignored, and a chunk made here is at once a full LevelChunk; Minecraft can
     * return a chunk at an earlier status.
     */
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        LevelChunk chunk = getChunkNow(x, z);
        if (chunk == null && load) {
            chunk = new LevelChunk(new ChunkPos(x, z));
            loaded.put(chunk.getPos(), chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level, chunk));
        }
        return chunk;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets++;
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets--;
    }
}
