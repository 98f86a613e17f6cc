/*
 * Base for the job and rule tests: the mod loads once per JVM and each test gets a new server on a
 * temporary world, with settings reset to defaults first. Helpers build region files and settings,
 * run command lines while capturing output, advance ticks, and read the shared tile cache and send
 * queues. That cache and those queues are static, so they are cleared after each test.
 */
package com.zenlafen;

import com.jmsharedmaps.server.CatchupSendQueue;
import com.jmsharedmaps.server.ServerTileCache;
import com.jmsharedmaps.server.StoredTile;
import com.zenlafen.config.BridgeConfig;
import com.zenlafen.service.TileConverter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.popcraft.chunky.ChunkyProvider;

/**
 * Loads the mod once per run, as the server loads it, and starts a fresh stand-in server on a
 * temporary world for each test.
 */
abstract class ServerTest {
    static final Path CONFIG = Path.of("target", "test-config");
    /**
     * Static so that the mod loads only once, however many tests and subclasses run.
     */
    static boolean loaded;
    @TempDir
    Path world;
    MinecraftServer server;

    @BeforeEach
    void start() throws Exception {
        // An empty [general] section puts every setting back to its default before the server
        // starts.
        settings("");
        if (!loaded) Main.loadMod(ZenlaFen.class.getName(), CONFIG);
        loaded = true;
        server = Main.startServer(world);
    }

    @AfterEach
    void stop() {
        // Stopping through the console shuts down as a user would; the clears after it empty
        // static state that would otherwise leak into the next test.
        server.runConsoleLine("stop");
        Map<StoredTile.ChunkKey, StoredTile> tiles = ServerTileCache.get().bucketTiles("global");
        if (tiles != null) tiles.clear();
        CatchupSendQueue.QUEUES.clear();
        ChunkyProvider.get().getGenerationTasks().clear();
    }

    /** Writes the settings file and has the container read it again. */
    static void settings(String toml) throws Exception {
        Files.createDirectories(CONFIG);
        Files.writeString(CONFIG.resolve("zenlafen-common.toml"), "[general]\n" + toml);
        new ModContainer(CONFIG).registerConfig(ModConfig.Type.COMMON, BridgeConfig.SPEC, "zenlafen-common.toml");
    }

    /** A header-only region file in folder (relative to the world) with the given chunk entries. */
    void region(String folder, int regionX, int regionZ, int... entries) throws Exception {
        byte[] header = new byte[4096];
        // Each chunk has a four-byte entry at index x + 32 * z; setting its second byte makes the
        // entry non-zero, which the tests treat as a stored chunk. Entry 33 is local chunk (1, 1).
        for (int entry : entries) header[entry * 4 + 1] = 2;
        Path dir = Files.createDirectories(world.resolve(folder).resolve("region"));
        Files.write(dir.resolve("r." + regionX + "." + regionZ + ".mca"), header);
    }

    /** What the action printed on the console and in the log. */
    static String printed(Runnable action) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // Standard error goes to the same buffer, interleaved in order with standard output.
        System.setErr(System.out);
        try {
            action.run();
        } finally {
            // Restored in finally so a failing action does not leave later output captured.
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString();
    }

    String run(String... lines) {
        return printed(() -> {
            for (String line : lines) server.runConsoleLine(line);
        });
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    static boolean cached(String dimension, int chunkX, int chunkZ) {
        return TileConverter.isTileCached(ResourceLocation.parse(dimension), chunkX, chunkZ);
    }

    static int cached() {
        Map<StoredTile.ChunkKey, StoredTile> tiles = ServerTileCache.get().bucketTiles("global");
        // The bucket is null until a first tile is stored, which counts as zero.
        return tiles == null ? 0 : tiles.size();
    }

    int queued(String player) {
        List<StoredTile> queue = CatchupSendQueue.QUEUES.get(server.getPlayerList().getPlayerByName(player));
        return queue == null ? 0 : queue.size();
    }
}
