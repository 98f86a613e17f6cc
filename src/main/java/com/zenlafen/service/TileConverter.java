package com.zenlafen.service;

import com.jmsharedmaps.server.ServerTileCache;
import com.jmsharedmaps.server.StoredTile;
import com.jmsharedmaps.util.SnapshotCompression;

import io.netty.buffer.Unpooled;

import java.util.concurrent.ConcurrentHashMap;

import journeymap.common.chunk.JMChunkSnapshot;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles converting Minecraft chunks into JourneyMap StoredTile binary snapshots
 * utilizing compression and inserting them into the JMSharedMaps Server Tile Cache.
 */
public class TileConverter {
    private static final Logger LOGGER = LoggerFactory.getLogger(TileConverter.class);

    /**
     * Checks if a tile already exists in the server-side JMSharedMaps tile cache.
     */
    public static boolean isTileCached(ResourceLocation dimension, int chunkX, int chunkZ) {
        ServerTileCache cache = ServerTileCache.get();
        if (cache == null) return false;
        // Only the "global" bucket is checked, the same bucket convertAndStore writes to.
        ConcurrentHashMap<StoredTile.ChunkKey, StoredTile> bucket = cache.bucketTiles("global");
        if (bucket == null) return false;
        return bucket.containsKey(new StoredTile.ChunkKey(dimension, chunkX, chunkZ));
    }

    /**
     * Converts an active Minecraft LevelChunk to a JM StoredTile and inserts it into the server cache
     * using the bucket "global".
     * @return the converted StoredTile if successful, null otherwise.
     */
    public static StoredTile convertAndStore(ServerLevel level, LevelChunk levelChunk) {
        if (level == null || levelChunk == null) return null;

        ChunkPos pos = levelChunk.getPos();
        ResourceLocation dimension = level.dimension().location();

        try {
            // Create a snapshot using JourneyMap common snapshot model
            JMChunkSnapshot snapshot = JMChunkSnapshot.fromLevelChunk(levelChunk, null);
            if (snapshot == null) {
                return null;
            }

            // Encode the snapshot binary payload into a standard ByteBuf
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer(4096));
            byte[] compressed;
            try {
                snapshot.encode(buf);
                // Bytes are copied out before the buffer is released in the finally block.
                byte[] uncompressed = new byte[buf.readableBytes()];
                buf.readBytes(uncompressed);
                compressed = SnapshotCompression.compress(uncompressed);
            } finally {
                // Runs even when encode or compress throws, so the buffer is always released.
                buf.release();
            }

            // A null or empty compressed result yields no tile.
            if (compressed == null || compressed.length == 0) {
                return null;
            }

            // The timestamp is the wall clock at conversion time.
            StoredTile tile = new StoredTile(dimension, pos.x, pos.z, System.currentTimeMillis(), compressed);

            ServerTileCache cache = ServerTileCache.get();
            if (cache != null) {
                // The tile is returned only when the cache accepts it; a missing cache or a
                // rejected put yields null, so callers skip the relay.
                if (cache.putIfNewer("global", tile)) {
                    return tile;
                }
            }
        } catch (Throwable t) {
            // Every failure, errors included, is logged at debug and ends as a null result.
            LOGGER.debug("Failed to convert chunk at [{}, {}] in {}: {}", pos.x, pos.z, dimension, t.getMessage());
        }
        return null;
    }
}
