/*
 * Builds the mod's NeoForge config spec and a matching holder of typed option handles in one step
 * when the class loads. CONFIG gives the handles that other code reads with get(), and SPEC
 * describes the file layout, defaults and numeric bounds. Every option sits under one "general"
 * section that the constructor opens and closes.
 */
package com.zenlafen.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class BridgeConfig {
    public static final BridgeConfig CONFIG;
    public static final ModConfigSpec SPEC;

    static {
        // configure() hands a fresh builder to the private constructor and pairs the resulting
        // instance with the finished spec, so the constructor runs only here, once, during static
        // initialisation.
        Pair<BridgeConfig, ModConfigSpec> specPair = new ModConfigSpec.Builder().configure(BridgeConfig::new);
        CONFIG = specPair.getLeft();
        SPEC = specPair.getRight();
    }

    public final ModConfigSpec.BooleanValue enabled;
    public final ModConfigSpec.BooleanValue autoSyncOnChunkLoad;
    public final ModConfigSpec.BooleanValue autoSyncChunkyOnly;
    public final ModConfigSpec.BooleanValue liveRelayDuringChunky;
    public final ModConfigSpec.BooleanValue liveRelayDuringScan;
    public final ModConfigSpec.BooleanValue excludeNearbyPlayers;
    public final ModConfigSpec.IntValue playerExcludeRadiusChunks;
    public final ModConfigSpec.IntValue chunksPerTick;
    public final ModConfigSpec.IntValue notifyIntervalSeconds;
    public final ModConfigSpec.BooleanValue skipAlreadyCached;

    /**
     * Each define call both declares a key in the spec and returns the handle stored in the field;
     * renaming a key string means a value saved under the old key no longer applies.
     */
    private BridgeConfig(ModConfigSpec.Builder builder) {
        builder.comment("JM Chunky Bridge Configuration")
               .push("general");

        enabled = builder
                .comment("Enable or disable JM Chunky Bridge")
                .define("enabled", true);

        autoSyncOnChunkLoad = builder
                .comment("Automatically generate and share JourneyMap data when chunks are generated/loaded by Chunky")
                .define("autoSyncOnChunkLoad", true);

        // Only consulted after autoSyncOnChunkLoad passes in the chunk-load hook; when true, loads
        // that happen while Chunky has no tasks are ignored entirely.
        autoSyncChunkyOnly = builder
                .comment("If true, only auto-generate for chunks when Chunky is actively running. If false, intercepts any chunk loaded.")
                .define("autoSyncChunkyOnly", true);

        // The chunk-load hook reads this only while Chunky has tasks; outside Chunky runs,
        // relaying is allowed regardless of this value.
        liveRelayDuringChunky = builder
                .comment("If true, stream tiles over network to online players in real-time while Chunky is generating. If false, tiles are saved directly to server cache without flooding player network queues.")
                .define("liveRelayDuringChunky", false);

        liveRelayDuringScan = builder
                .comment("If true, stream tiles over network to online players in real-time during /jmchunky generate. If false, tiles are saved to server cache and full catalog sync is triggered when scan completes.")
                .define("liveRelayDuringScan", false);

        excludeNearbyPlayers = builder
                .comment("If true, never relays a tile to a player who is already within render distance of that chunk (since their client already maps it).")
                .define("excludeNearbyPlayers", true);

        // Accepted range 1 to 64, default 12. ChunkSyncService compares it with the larger of the
        // X and Z chunk distances, so 12 skips players standing anywhere in a 25 by 25 chunk
        // square centred on the tile.
        playerExcludeRadiusChunks = builder
                .comment("Chunk radius around a player considered nearby to skip relaying duplicate tiles.")
                .defineInRange("playerExcludeRadiusChunks", 12, 1, 64);

        // Range 1 to 100 chunks per tick, default 10.
        chunksPerTick = builder
                .comment("Maximum number of chunks to process per server tick during /jmchunky generate")
                .defineInRange("chunksPerTick", 10, 1, 100);

        // Range 1 to 60 seconds, default 5.
        notifyIntervalSeconds = builder
                .comment("Interval in seconds between generation progress broadcasts in chat/console")
                .defineInRange("notifyIntervalSeconds", 5, 1, 60);

        skipAlreadyCached = builder
                .comment("Skip chunks that are already present in JMSharedMaps server cache during scanning")
                .define("skipAlreadyCached", true);

        // Closes the "general" section opened above.
        builder.pop();
    }
}
