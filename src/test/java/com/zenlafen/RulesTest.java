/*
 * Pins down the rules the jobs depend on: how the region scanner places chunks and applies a
 * radius, what it skips, how commands refuse a second task or bad arguments, and when a chunk load
 * is relayed and to whom. Settings are rewritten mid-test where a rule is checked both ways.
 */
package com.zenlafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jmsharedmaps.server.ServerTileCache;
import com.jmsharedmaps.server.StoredTile;
import com.zenlafen.task.RegionScanner;
import com.zenlafen.task.TaskManager;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

/** The rules, branches and error paths that the jobs rest on. */
class RulesTest extends ServerTest {
    static final ResourceLocation OVERWORLD = ResourceLocation.parse("overworld");

    /**
     * Scans the overworld's region folder directly, without a task; a radius of -1 applies no
     * limit, as the five results below show.
     */
    List<ChunkPos> scan(int radiusBlocks, boolean skipAlreadyCached) {
        return RegionScanner.scanRegionDir(world.resolve("region"), OVERWORLD, null, radiusBlocks, skipAlreadyCached);
    }

    @Test
    void scannerPlacesNegativeRegionsAndRoundsRadiusUpToWholeChunks() throws Exception {
        region("", -1, 0, 31);
        region("", -1, -1, 1023);
        region("", 0, 0, 2, 3);
        region("", 5, 5, 0);
        // Chunks are (-1, 0), (-1, -1), (2, 0), (3, 0) and (160, 160). 16 blocks keeps only (-1,
        // 0), dropping the diagonal (-1, -1); 17 rounds up to two chunks, adding (-1, -1) and (2,
        // 0) but not (3, 0).
        assertEquals(List.of(new ChunkPos(-1, 0)), scan(16, false));
        List<ChunkPos> withinTwoChunks = scan(17, false);
        assertEquals(3, withinTwoChunks.size());
        assertTrue(withinTwoChunks.containsAll(List.of(new ChunkPos(-1, 0), new ChunkPos(-1, -1), new ChunkPos(2, 0))));
        assertEquals(5, scan(-1, false).size());
    }

    @Test
    void scannerSkipsShortFilesAndCachedChunks() throws Exception {
        region("", 0, 0, 0, 1);
        // A 100-byte file, shorter than the 4096-byte header, yields no chunks.
        Files.write(world.resolve("region/r.1.0.mca"), new byte[100]);
        ServerTileCache.get().putIfNewer("global", new StoredTile(OVERWORLD, 1, 0, 0, new byte[1]));
        // With skipping on, the cached (1, 0) drops out, leaving (0, 0).
        assertEquals(List.of(new ChunkPos(0, 0)), scan(-1, true));
        assertEquals(2, scan(-1, false).size());
    }

    @Test
    void secondGenerateIsRefusedWhileOneRuns() throws Exception {
        region("", 0, 0, 0);
        region("DIM-1", 0, 0, 0, 1);
        run("jmchunky generate");
        String refused = run("jmchunky generate", "jmchunky generate 16 the_nether", "jmchunky generate all");
        // Counts the refusals: all three forms are turned down, and the running task stays on the
        // overworld.
        assertEquals(3, refused.split("already running").length - 1);
        assertEquals(OVERWORLD, TaskManager.get().getCurrentTask().getLevel().dimension().location());
    }

    @Test
    void commandArgumentsAreChecked() {
        assertTrue(run("jmchunky generate 8").contains("FAILED: Integer must not be less than 16, found 8"));
        assertTrue(run("jmchunky generate 16 nowhere").contains("FAILED: Unknown dimension 'minecraft:nowhere'"));
        assertTrue(run("jmchunky").contains("FAILED: Unknown or incomplete command"));
    }

    @Test
    void chunkLoadRelaySkipsNearbyPlayersOfSameLevel() throws Exception {
        settings("autoSyncChunkyOnly = false\n");
        // With the Chunky-only rule off, loads are relayed: near is close to (12, 12) in the same
        // level and skipped, while nether, in another level, and far both get it.
        run("join near 0 0", "join nether 12 12 the_nether", "join far 25 0", "load minecraft:overworld 12 12");
        assertEquals(List.of(0, 1, 1), List.of(queued("near"), queued("nether"), queued("far")));
        settings("autoSyncChunkyOnly = false\nexcludeNearbyPlayers = false\n");
        run("load minecraft:overworld 1 1");
        assertEquals(1, queued("near"));
    }

    @Test
    void chunkLoadRelaysDuringChunkyOnlyWhenAllowed() throws Exception {
        settings("liveRelayDuringChunky = true\n");
        run("join alice 40 40", "chunky start", "load minecraft:overworld 1 1");
        assertEquals(1, queued("alice"));
    }

    @Test
    void chunkLoadLeavesCachedChunksAndDisabledSyncAlone() throws Exception {
        settings("autoSyncChunkyOnly = false\n");
        // (1, 1) is already cached, so its load sends alice nothing.
        ServerTileCache.get().putIfNewer("global", new StoredTile(OVERWORLD, 1, 1, 0, new byte[1]));
        run("join alice 40 40", "load minecraft:overworld 1 1");
        assertEquals(0, queued("alice"));
        settings("autoSyncChunkyOnly = false\nenabled = false\n");
        run("load minecraft:overworld 2 2");
        settings("autoSyncChunkyOnly = false\nautoSyncOnChunkLoad = false\n");
        run("load minecraft:overworld 3 3");
        // Only the pre-stored tile remains: with enabled off, or with autoSyncOnChunkLoad off, the
        // loads of (2, 2) and (3, 3) are not cached.
        assertEquals(1, cached());
    }
}
