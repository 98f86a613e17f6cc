/*
 * Runs on every chunk load and turns a newly available server chunk into a JourneyMap tile stored
 * in the shared server cache, then optionally sends it to online players. The checks run from
 * cheapest to most costly: config switches, side, chunk type, the Chunky-only gate, and the cache
 * lookup. Conversion is done only after all of them pass. Whether a stored tile is relayed depends
 * on Chunky activity and the live-relay setting, and then on whether players near the chunk are
 * skipped.
 */
package com.zenlafen.hook;

import com.zenlafen.config.BridgeConfig;
import com.zenlafen.integration.ChunkyIntegration;
import com.zenlafen.service.ChunkSyncService;
import com.zenlafen.service.TileConverter;
import com.jmsharedmaps.server.StoredTile;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ChunkLoadHook {

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!BridgeConfig.CONFIG.enabled.get()) return;
        if (!BridgeConfig.CONFIG.autoSyncOnChunkLoad.get()) return;

        // Client-side level loads are ignored; only server levels feed the shared cache.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        // Chunks still being generated arrive as other ChunkAccess types and are skipped, since
        // conversion needs a full LevelChunk.
        if (!(event.getChunk() instanceof LevelChunk levelChunk)) return;

        ChunkPos chunkPos = levelChunk.getPos();
        ResourceLocation dimId = serverLevel.dimension().location();

        // Read once so the Chunky-only gate and the relay decision below see the same answer.
        boolean chunkyGen = ChunkyIntegration.isChunkyGenerating();

        // Only react while Chunky runs, if configured so
        if (BridgeConfig.CONFIG.autoSyncChunkyOnly.get() && !chunkyGen) {
            return;
        }

        // Check duplicate suppression
        if (TileConverter.isTileCached(dimId, chunkPos.x, chunkPos.z)) {
            return;
        }

        // Convert and store in cache
        StoredTile converted = TileConverter.convertAndStore(serverLevel, levelChunk);

        // Null means conversion failed or the cache kept an existing tile, and in both cases
        // nothing is relayed.
        if (converted != null) {
            boolean relayAllowed = true;

            // If Chunky is running, check live relay setting
            if (chunkyGen && !BridgeConfig.CONFIG.liveRelayDuringChunky.get()) {
                // With Chunky running and live relay off, the tile stays only in the server cache.
                // When Chunky is idle, relay is always allowed.
                relayAllowed = false;
            }

            if (relayAllowed) {
                // Exclude online players who are already within the configured radius of this chunk
                if (BridgeConfig.CONFIG.excludeNearbyPlayers.get()) {
                    int radius = BridgeConfig.CONFIG.playerExcludeRadiusChunks.get();
                    ChunkSyncService.relayExcludingNearby(serverLevel.getServer(), converted, serverLevel, chunkPos.x, chunkPos.z, radius);
                } else {
                    ChunkSyncService.relayToAll(serverLevel.getServer(), converted);
                }
            }
        }
    }
}
