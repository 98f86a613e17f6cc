package com.zenlafen.service;

import com.jmsharedmaps.server.CatchupSendQueue;
import com.jmsharedmaps.server.StoredTile;

import java.util.Collections;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Broadcasts converted tiles to online players.
 * Relays each tile to all currently online players by enqueuing it into CatchupSendQueue.
 * Supports relay-duplicate prevention (excluding players close to the chunk) to avoid sending
 * client-mapped tiles.
 */
public class ChunkSyncService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChunkSyncService.class);

    /**
     * Relays a single converted tile to all online players.
     */
    public static void relayToAll(MinecraftServer server, StoredTile tile) {
        if (server == null || tile == null) return;

        // One single-element list is built and shared by every player's enqueue call.
        List<StoredTile> single = Collections.singletonList(tile);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Failures are caught per player so one bad enqueue does not stop the relay to the
            // others.
            try {
                CatchupSendQueue.enqueue(player, single);
            } catch (Throwable t) {
                LOGGER.debug("Failed to enqueue tile to player {}: {}", player.getName().getString(), t.getMessage());
            }
        }
    }

    /**
     * Relays a single converted tile to online players, skipping players who are currently 
     * within the specified radius chunks of the tile.
     */
    public static void relayExcludingNearby(MinecraftServer server, StoredTile tile, ServerLevel srcLevel, int chunkX, int chunkZ, int radiusChunks) {
        // Any null argument means no player is sent anything.
        if (server == null || tile == null || srcLevel == null) return;

        List<StoredTile> single = Collections.singletonList(tile);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            try {
                boolean nearby = false;
                // Levels are compared by reference; players in another level are never nearby and
                // always get the tile.
                if (player.serverLevel() == srcLevel) {
                    int pcx = player.chunkPosition().x;
                    int pcz = player.chunkPosition().z;
                    // Largest axis gap in chunks, a square around the player. Player at chunk (10,
                    // 5), tile at (20, 8): max(10, 3) = 10, nearby for a radius of 12.
                    int dist = Math.max(Math.abs(pcx - chunkX), Math.abs(pcz - chunkZ));
                    if (dist <= radiusChunks) {
                        nearby = true;
                    }
                }

                if (!nearby) {
                    CatchupSendQueue.enqueue(player, single);
                }
            } catch (Throwable t) {
                LOGGER.debug("Failed to enqueue tile to player {}: {}", player.getName().getString(), t.getMessage());
            }
        }
    }

    /**
     * Relays a batch of converted tiles to all online players.
     */
    public static void relayBatchToAll(MinecraftServer server, List<StoredTile> tiles) {
        // An empty batch returns before any enqueue.
        if (server == null || tiles == null || tiles.isEmpty()) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            try {
                CatchupSendQueue.enqueue(player, tiles);
            } catch (Throwable t) {
                LOGGER.debug("Failed to enqueue batch to player {}: {}", player.getName().getString(), t.getMessage());
            }
        }
    }

    /**
     * Triggers a full catalog sync for all online players.
     */
    public static void startFullCatalogSync(MinecraftServer server) {
        if (server == null) return;
        // Counts only players whose catalog sync call did not throw.
        int count = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            try {
                CatchupSendQueue.startCatalogSync(player);
                count++;
            } catch (Throwable t) {
                // Logged at warn, unlike relay failures, which are logged at debug.
                LOGGER.warn("Failed to trigger catalog sync for {}: {}", player.getName().getString(), t.getMessage());
            }
        }
        LOGGER.info("Triggered JMSharedMaps catalog sync for {} online players", count);
    }
    
    /**
     * Triggers a full catalog sync for a specific player.
     */
    public static void startFullCatalogSync(ServerPlayer player) {
        if (player == null) return;
        try {
            CatchupSendQueue.startCatalogSync(player);
        } catch (Throwable t) {
            LOGGER.warn("Failed to trigger catalog sync for {}: {}", player.getName().getString(), t.getMessage());
        }
    }
}
