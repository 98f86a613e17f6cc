/*
 * Runs at most one region scan at a time through a process-wide singleton driven by the server
 * tick event, with a queue of dimensions waiting to be scanned after the current one.
 * startSingleDimension reads region files to build a candidate list and installs a RegionScanTask,
 * and startAllDimensions cancels everything, starts the first dimension that has candidates and
 * queues the rest. Each tick advances the current task and, once it is completed or cancelled,
 * promotes queued dimensions in order. All public instance methods synchronize on the singleton,
 * so commands and ticks do not interleave.
 */
package com.zenlafen.task;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskManager.class);
    private static final TaskManager INSTANCE = new TaskManager();

    private RegionScanTask currentTask = null;
    private final Queue<PendingDimensionTask> pendingDimensionTasks = new ArrayDeque<>();

    public static TaskManager get() {
        return INSTANCE;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Each post-tick event advances the scan once, so throughput is chunksPerTick chunks per
        // server tick.
        INSTANCE.tick(event.getServer());
    }

    public synchronized void tick(MinecraftServer server) {
        if (currentTask != null) {
            currentTask.tick();
            // Because the task finishes inside the same tick() call that empties its queue, the
            // next dimension starts on that same tick.
            if (currentTask.isCompleted() || currentTask.isCancelled()) {
                currentTask = null;
                // Skip dimensions that have nothing to scan
                while (currentTask == null && !pendingDimensionTasks.isEmpty()) {
                    PendingDimensionTask next = pendingDimensionTasks.poll();
                    startSingleDimension(server, next.level(), next.radiusBlocks(), next.center(), next.skipAlreadyCached());
                }
            }
        }
    }

    public synchronized boolean isRunning() {
        return currentTask != null && !currentTask.isCompleted() && !currentTask.isCancelled();
    }

    public synchronized boolean isPaused() {
        return currentTask != null && currentTask.isPaused();
    }

    public synchronized void pause() {
        if (currentTask != null) currentTask.pause();
    }

    public synchronized void resume() {
        if (currentTask != null) currentTask.resume();
    }

    public synchronized void cancel() {
        if (currentTask != null) {
            currentTask.cancel();
            // Dropping the reference immediately makes isRunning() false, and clearing the pending
            // queue keeps tick() from starting further dimensions.
            currentTask = null;
        }
        pendingDimensionTasks.clear();
    }

    public synchronized RegionScanTask getCurrentTask() {
        return currentTask;
    }

    public synchronized int getPendingDimensionCount() {
        return pendingDimensionTasks.size();
    }

    public synchronized int startSingleDimension(MinecraftServer server, ServerLevel level, int radiusBlocks, ChunkPos center, boolean skipAlreadyCached) {
        Path worldRoot = server.getWorldPath(LevelResource.ROOT);
        ResourceKey<Level> registryKey = level.dimension();
        // Region files live under the region subfolder of the dimension's storage folder inside
        // the world root.
        Path regionPath = DimensionType.getStorageFolder(registryKey, worldRoot).resolve("region");

        LOGGER.info("Scanning region files for {} at: {}", registryKey.location(), regionPath);
        List<ChunkPos> candidates = RegionScanner.scanRegionDir(
                regionPath,
                registryKey.location(),
                center,
                radiusBlocks,
                skipAlreadyCached
        );

        // With no candidates no task is created, currentTask keeps its previous value, and 0 is
        // returned.
        if (candidates.isEmpty()) {
            LOGGER.info("No unmapped chunks found to process in {}", registryKey.location());
            return 0;
        }

        currentTask = new RegionScanTask(server, level, candidates);
        LOGGER.info("Started JM Chunky Bridge scan for {}: {} chunks queued", registryKey.location(), candidates.size());
        return candidates.size();
    }

    public synchronized int startAllDimensions(MinecraftServer server, int radiusBlocks, boolean skipAlreadyCached) {
        // Cancelling first makes currentTask null, so the first dimension that yields candidates
        // starts at once.
        cancel(); // start fresh
        List<ServerLevel> levels = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            levels.add(level);
        }

        int totalQueued = 0;
        for (int i = 0; i < levels.size(); i++) {
            ServerLevel level = levels.get(i);
            // Once a dimension has started, every later level is queued, and its candidates are
            // only computed when tick() dequeues it.
            if (currentTask == null) {
                totalQueued += startSingleDimension(server, level, radiusBlocks, null, skipAlreadyCached);
            } else {
                pendingDimensionTasks.add(new PendingDimensionTask(level, radiusBlocks, null, skipAlreadyCached));
            }
        }
        // The total covers only the dimension started now, not the queued ones; if the first level
        // yields 1200 chunks, 1200 is returned even with other dimensions still waiting.
        return totalQueued;
    }

    /**
     * Holds the arguments for a later startSingleDimension call; startAllDimensions always stores
     * a null center, so those scans measure the radius from chunk 0,0.
     */
    public record PendingDimensionTask(ServerLevel level, int radiusBlocks, ChunkPos center, boolean skipAlreadyCached) {}
}
