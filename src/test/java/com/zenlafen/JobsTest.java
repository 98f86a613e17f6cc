/*
 * Drives each user-facing job of the mod end to end: a test lays out region files and settings,
 * issues console or player command lines, advances ticks, then checks the shared tile cache, the
 * per-player send queues, the task manager or the printed text. ServerTest gives each test a fresh
 * world and server over a single mod load. Its teardown clears the static cache, queues and Chunky
 * tasks that these assertions count.
 */
package com.zenlafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlafen.integration.ChunkyIntegration;
import com.zenlafen.task.TaskManager;
import com.zenlafen.test.TestRunner;

import java.util.function.Consumer;

import net.minecraft.server.Main;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.junit.jupiter.api.Test;

/** One test a job of JOBS.md, driven through the stand-in server as a user drives it. */
class JobsTest extends ServerTest {

    @Test
    void modLoadRegistersHookTickHandlerAndCommands() throws Exception {
        // Entry 0 of region (0, 0) is the only stored chunk, (0, 0), so one tick maps it and ends
        // the task.
        region("", 0, 0, 0);
        run("jmchunky generate");
        ticks(1);
        assertTrue(cached("overworld", 0, 0));
        assertFalse(TaskManager.get().isRunning());
        // With a Chunky task active, loading chunk (7, 7) reaches the chunk-load hook, which
        // caches it; under default settings a load without Chunky is not cached.
        run("chunky start", "load minecraft:overworld 7 7");
        assertTrue(cached("overworld", 7, 7));
    }

    @Test
    void settingsFromFileChangeScan() throws Exception {
        settings("chunksPerTick = 1\nliveRelayDuringScan = true\nnotifyIntervalSeconds = 1\n");
        region("", 0, 0, 0, 1, 2);
        run("join alice 0 0", "jmchunky generate");
        ticks(1);
        assertEquals(1, cached());
        assertEquals(1, queued("alice"));
        // Entries 0 to 2 are three chunks mapped one per tick; waiting out the one-second interval
        // makes the next tick print progress, 2/3 = 66.7%.
        Thread.sleep(1000);
        assertTrue(printed(() -> ticks(1)).contains("minecraft:overworld: 2/3 (66.7%)"));
    }

    @Test
    void settingOutOfRangeOrOfWrongTypeTakesDefault() throws Exception {
        settings("chunksPerTick = 500\nenabled = \"no\"\n");
        region("", 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        run("jmchunky generate", "chunky start", "load minecraft:overworld 7 7");
        // The load of (7, 7) is cached, which shows enabled is back to true.
        assertEquals(1, cached());
        ticks(1);
        // Eleven after one tick means the scan mapped ten of its twelve chunks, not all twelve as
        // a limit of 500 would.
        assertEquals(11, cached());
    }

    @Test
    void serverStartLogsChunkyAvailability() {
        // A second start is captured because the per-test start ran before output was redirected.
        assertTrue(printed(() -> Main.startServer(world)).contains("Chunky available: true"));
    }

    @Test
    void commandsNeedPermissionLevelTwoAlsoThroughJmsync() throws Exception {
        region("", 0, 0, 0);
        run("join bob 0 0", "bob: /jmchunky generate", "bob: /jmsync generate");
        assertFalse(TaskManager.get().isRunning());
        run("join alice 0 0 op", "alice: /jmsync generate");
        assertTrue(TaskManager.get().isRunning());
    }

    @Test
    void generateMapsStoredChunksOfCurrentDimension() throws Exception {
        // Chunks (0, 0) and (1, 1) come from entries 0 and 33, and (-1, 0) from entry 31 of region
        // (-1, 0), since -32 + 31 = -1.
        region("", 0, 0, 0, 33);
        region("", -1, 0, 31);
        run("join alice 0 0");
        assertTrue(run("jmchunky generate").contains("Started mapping 3 chunks in minecraft:overworld"));
        assertTrue(printed(() -> ticks(1)).contains("Finished for minecraft:overworld! Total: 3 | New JourneyMap Tiles: 3"));
        assertTrue(cached("overworld", -1, 0));
        assertEquals(0, server.getAllLevels().iterator().next().getChunkSource().tickets);
        assertEquals(3, queued("alice"));
        assertTrue(run("jmchunky generate").contains("No unmapped chunks to process"));

        // A chunk that throws while loading still has its ticket removed.
        region("", 1, 0, 0);
        // Entry 0 of region (1, 0) is chunk (32, 0), the only unmapped one, and its load event
        // throws.
        Consumer<ChunkEvent.Load> corrupt = event -> {
            throw new IllegalStateException("corrupt chunk");
        };
        NeoForge.EVENT_BUS.addListener(ChunkEvent.Load.class, corrupt);
        try {
            run("jmchunky generate");
            ticks(1);
        } finally {
            // The event bus is static, so the throwing listener must go even on failure or it
            // would break later tests.
            NeoForge.EVENT_BUS.unregister(corrupt);
        }
        assertEquals(0, server.getAllLevels().iterator().next().getChunkSource().tickets);
    }

    @Test
    void generateWithRadiusCentersOnRunningPlayer() throws Exception {
        region("", 0, 0, 0, 10 + 32 * 10);
        // Centered on alice at (10, 10), 16 blocks reach only her chunk; from the console the same
        // radius centers on the origin.
        run("join alice 10 10 op", "alice: jmchunky generate 16");
        ticks(1);
        assertTrue(cached("overworld", 10, 10));
        assertEquals(1, cached());
        run("jmchunky generate 16");
        ticks(1);
        assertTrue(cached("overworld", 0, 0));
    }

    @Test
    void generateInGivenDimensionAroundOrigin() throws Exception {
        region("DIM-1", 0, 0, 0, 5 + 32 * 5);
        // DIM-1 holds the nether's chunks (0, 0) and (5, 5); naming a dimension centers on the
        // origin, not on alice, so one tile results.
        run("join alice 5 5 op", "alice: jmchunky generate 16 the_nether");
        ticks(1);
        assertTrue(cached("the_nether", 0, 0));
        assertEquals(1, cached());
    }

    @Test
    void generateAllRunsEachDimensionWithChunksInTurn() throws Exception {
        region("DIM-1", 0, 0, 0);
        // One nether chunk, two End chunks and no overworld region, so all queues two dimensions,
        // the nether first.
        region("DIM1", 0, 0, 0, 1);
        run("jmchunky generate all");
        assertTrue(run("jmchunky status").contains("Dim: minecraft:the_nether | Progress: 0/1 (0.0%) | New Tiles: 0 | Pending Dims: 1"));
        ticks(1);
        assertTrue(run("jmchunky status").contains("Dim: minecraft:the_end | Progress: 0/2"));
        ticks(1);
        assertEquals(3, cached());
        assertFalse(TaskManager.get().isRunning());
    }

    @Test
    void statusReportsProgressOrNoTask() throws Exception {
        assertTrue(run("jmchunky status").contains("No generation task currently active."));
        settings("chunksPerTick = 1\n");
        region("", 0, 0, 0, 1, 2, 3);
        run("jmchunky generate");
        ticks(1);
        assertTrue(run("jmchunky status").contains("Status: RUNNING | Dim: minecraft:overworld | Progress: 1/4 (25.0%) | New Tiles: 1 | Pending Dims: 0"));
    }

    @Test
    void pausedTaskProcessesNothingUntilResumed() throws Exception {
        assertTrue(run("jmchunky pause").contains("FAILED: [JM-Bridge] No task is currently running."));
        assertTrue(run("jmchunky resume").contains("FAILED: [JM-Bridge] No task to resume."));
        region("", 0, 0, 0);
        run("jmchunky generate", "jmchunky pause");
        // Three paused ticks leave the task paused; only after resume does a tick map the chunk.
        ticks(3);
        assertTrue(run("jmchunky status").contains("Status: PAUSED"));
        run("jmchunky resume");
        ticks(1);
        assertEquals(1, cached());
    }

    @Test
    void cancelDropsTaskAndPendingDimensions() throws Exception {
        assertTrue(run("jmchunky cancel").contains("FAILED: [JM-Bridge] No task to cancel."));
        region("", 0, 0, 0);
        region("DIM-1", 0, 0, 0);
        // Cancelling before any tick drops the running overworld scan and the pending nether one,
        // so two ticks map nothing.
        run("jmchunky generate all", "jmchunky cancel");
        ticks(2);
        assertEquals(0, cached());
        assertEquals(0, TaskManager.get().getPendingDimensionCount());
    }

    @Test
    void sendallSyncsCatalogToEveryPlayer() {
        // With Chunky active the two loads are cached but not relayed, so both queues fill from
        // sendall alone, even bob's in the nether.
        run("chunky start", "load minecraft:overworld 1 1", "load minecraft:the_end 2 2", "join alice 0 0", "join bob 0 0 the_nether");
        run("jmchunky sendall");
        assertEquals(2, queued("alice"));
        assertEquals(2, queued("bob"));
    }

    @Test
    void sendmeSyncsCatalogToRunningPlayerOnly() {
        run("chunky start", "load minecraft:overworld 1 1", "join alice 0 0 op", "join bob 0 0");
        assertTrue(run("jmchunky sendme").contains("FAILED: This command must be run by a player."));
        run("alice: jmchunky sendme");
        assertEquals(1, queued("alice"));
        assertEquals(0, queued("bob"));
    }

    @Test
    void chunkLoadedWhileChunkyGeneratesIsCachedButNotRelayed() {
        run("join alice 40 40", "load minecraft:overworld 1 1");
        assertEquals(0, cached());
        run("chunky start", "load minecraft:overworld 2 2");
        // alice is far from (2, 2), so her empty queue comes from relaying being off during
        // Chunky, not from the nearby-player rule.
        assertTrue(cached("overworld", 2, 2));
        assertEquals(0, queued("alice"));
    }

    @Test
    void chunkyIntegrationSeesGenerationTasks() {
        assertTrue(ChunkyIntegration.isAvailable());
        assertFalse(ChunkyIntegration.isChunkyGenerating());
        run("chunky start");
        assertTrue(ChunkyIntegration.isChunkyGenerating());
        assertEquals(1, ChunkyIntegration.getActiveChunkyTaskCount());
    }

    @Test
    void serverStopCancelsRunningAndPendingScans() throws Exception {
        region("", 0, 0, 0);
        region("DIM-1", 0, 0, 0);
        run("jmchunky generate all", "stop");
        assertFalse(TaskManager.get().isRunning());
        assertEquals(0, TaskManager.get().getPendingDimensionCount());
    }

    @Test
    void selfTestSuitePasses() {
        assertTrue(printed(() -> {
            try {
                TestRunner.main(new String[0]);
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so one from the self-test runner fails
                // the test as an AssertionError.
                throw new AssertionError(e);
            }
        }).contains("ALL TESTS PASSED"));
    }
}
