/*
 * Drains a fixed list of chunk positions for one dimension a few chunks per server tick, forcing
 * unloaded chunks to load, converting each into a stored map tile and optionally relaying each
 * tick's new tiles to all players. A caller must invoke tick() once per server tick, and pause(),
 * resume() and cancel() only flip flags that tick() checks on entry. The queue and counters are
 * plain fields with no locking of their own. When the queue runs dry, finish() marks the task
 * completed, announces totals and starts a full catalog sync.
 */
package com.zenlafen.task;

import com.zenlafen.ZenlaFen;
import com.zenlafen.config.BridgeConfig;
import com.zenlafen.service.ChunkSyncService;
import com.zenlafen.service.TileConverter;
import com.jmsharedmaps.server.StoredTile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Unit;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegionScanTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(RegionScanTask.class);
    /**
     * Ticket type used to force-load chunks during the scan; its comparator returns 0 for every
     * pair, so all Unit payloads of this type compare as equal.
     */
    private static final TicketType<Unit> TICKET = TicketType.create(ZenlaFen.MODID, (left, right) -> 0);

    private final MinecraftServer server;
    private final ServerLevel level;
    private final Queue<ChunkPos> queue;
    /**
     * Fixed at construction from the input list size; the queue shrinks but this does not, so
     * percentages and ETA are measured against the original count.
     */
    private final int totalChunks;

    private int processedChunks = 0;
    /**
     * Counts only chunks whose conversion returned a tile, while processedChunks also counts
     * chunks that were missing, failed or produced no tile.
     */
    private int mappedChunks = 0;
    private final long startTime;
    private long lastNotifyTime;

    private boolean paused = false;
    private boolean cancelled = false;
    private boolean completed = false;

    public RegionScanTask(MinecraftServer server, ServerLevel level, List<ChunkPos> chunks) {
        this.server = server;
        this.level = level;
        this.queue = new ArrayDeque<>(chunks);
        this.totalChunks = chunks.size();
        this.startTime = System.currentTimeMillis();
        this.lastNotifyTime = this.startTime;
    }

    public void tick() {
        // A completed task stays inert here, so finish() and its catalog sync run only once.
        if (paused || cancelled || completed) return;

        if (queue.isEmpty()) {
            finish();
            return;
        }

        int cap = BridgeConfig.CONFIG.chunksPerTick.get();
        ServerChunkCache cache = level.getChunkSource();
        List<StoredTile> relayBatch = new ArrayList<>();

        // At most chunksPerTick positions are handled per call, which bounds the work done in a
        // single server tick.
        for (int i = 0; i < cap && !queue.isEmpty(); i++) {
            ChunkPos pos = queue.poll();
            if (pos == null) break;

            // Counted before any work, so a chunk that throws or cannot be loaded still advances
            // progress.
            processedChunks++;

            boolean added = false;
            try {
                LevelChunk chunk = cache.getChunkNow(pos.x, pos.z);

                if (chunk == null) {
                    // Only chunks that were not already loaded get a ticket, and added records
                    // this so the finally block removes exactly the ticket added here and leaves
                    // other tickets alone.
                    cache.addRegionTicket(TICKET, pos, 0, Unit.INSTANCE);
                    added = true;

                    // Load it synchronously to access it safely
                    ChunkAccess access = cache.getChunk(pos.x, pos.z, ChunkStatus.FULL, true);
                    if (access instanceof LevelChunk loaded) {
                        chunk = loaded;
                    }
                }

                if (chunk != null) {
                    StoredTile tile = TileConverter.convertAndStore(level, chunk);
                    if (tile != null) {
                        mappedChunks++;
                        relayBatch.add(tile);
                    }
                }
            } catch (Throwable t) {
                // A failure is logged at debug level only, the chunk is skipped, and the loop
                // moves on to the next position.
                LOGGER.debug("Error processing chunk pos {}: {}", pos, t.getMessage());
            } finally {
                if (added) {
                    cache.removeRegionTicket(TICKET, pos, 0, Unit.INSTANCE);
                }
            }
        }

        // New tiles go out as one batch per tick rather than one message per chunk, and only when
        // the live relay option is enabled.
        if (!relayBatch.isEmpty() && BridgeConfig.CONFIG.liveRelayDuringScan.get()) {
            ChunkSyncService.relayBatchToAll(server, relayBatch);
        }

        long now = System.currentTimeMillis();
        long intervalMs = BridgeConfig.CONFIG.notifyIntervalSeconds.get() * 1000L;
        // Progress is reported at most once per notify interval, measured from the previous report
        // or, before the first one, from the start time.
        if (now - lastNotifyTime >= intervalMs) {
            broadcastProgress();
            lastNotifyTime = now;
        }

        // Checked again after processing so completion happens in the same tick as the last chunk,
        // letting the caller see isCompleted() right away.
        if (queue.isEmpty()) {
            finish();
        }
    }

    private void broadcastProgress() {
        // Elapsed time is clamped to at least 1 ms to avoid dividing by zero. Example: 500 of 2000
        // chunks after 10,000 ms gives a rate of 50 chunks/s, 1500 left, an ETA of 30 s shown as
        // 00m30s, and 25.0%.
        long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
        double rate = processedChunks * 1000.0 / elapsed;
        int left = totalChunks - processedChunks;
        long etaSec = rate > 0 ? (long) (left / rate) : 0L;
        // An empty task reports 100% instead of dividing by zero.
        float pct = totalChunks > 0 ? processedChunks * 100.0f / totalChunks : 100.0f;

        String msg = String.format("[JM-Bridge] %s: %d/%d (%.1f%%) | Rate: %.1f chunks/s | New: %d | ETA: %02dm%02ds",
                level.dimension().location(), processedChunks, totalChunks, pct, rate, mappedChunks, etaSec / 60, etaSec % 60);
        LOGGER.info(msg);

        server.getPlayerList().broadcastSystemMessage(Component.literal(msg).withStyle(ChatFormatting.AQUA), false);
    }

    private void finish() {
        completed = true;
        long elapsedSec = (System.currentTimeMillis() - startTime) / 1000L;
        String msg = String.format("[JM-Bridge] Finished for %s! Total: %d | New JourneyMap Tiles: %d | Time: %02dm%02ds",
                level.dimension().location(), processedChunks, mappedChunks, elapsedSec / 60, elapsedSec % 60);
        LOGGER.info(msg);
        server.getPlayerList().broadcastSystemMessage(Component.literal(msg).withStyle(ChatFormatting.GREEN), false);

        // Trigger a full catalog sync
        ChunkSyncService.startFullCatalogSync(server);
    }

    public void pause() { this.paused = true; }
    public void resume() { this.paused = false; }
    /**
     * Cancelling only sets the flag; tick() then returns early, so finish() never runs and no
     * completion message or catalog sync follows.
     */
    public void cancel() { this.cancelled = true; }

    public boolean isPaused() { return paused; }
    public boolean isCancelled() { return cancelled; }
    public boolean isCompleted() { return completed; }

    public int getProcessedChunks() { return processedChunks; }
    public int getTotalChunks() { return totalChunks; }
    public int getMappedChunks() { return mappedChunks; }
    public ServerLevel getLevel() { return level; }
}
