// Stand-in for JMSharedMaps' ServerTileCache (not served here): one shared cache of named buckets
// of tiles, in memory.
package com.jmsharedmaps.server;

import java.util.concurrent.ConcurrentHashMap;

public class ServerTileCache {
    private static final ServerTileCache INSTANCE = new ServerTileCache();

    final ConcurrentHashMap<String, ConcurrentHashMap<StoredTile.ChunkKey, StoredTile>> buckets = new ConcurrentHashMap<>();

    public static ServerTileCache get() {
        return INSTANCE;
    }

    /** The bucket's live map, or null before anything was stored in it. */
    public ConcurrentHashMap<StoredTile.ChunkKey, StoredTile> bucketTiles(String bucket) {
        return buckets.get(bucket);
    }

    /** Stores the tile when its key has no tile or an older one; says whether it stored it. */
    public boolean putIfNewer(String bucket, StoredTile tile) {
        ConcurrentHashMap<StoredTile.ChunkKey, StoredTile> tiles = buckets.computeIfAbsent(bucket, b -> new ConcurrentHashMap<>());
        return tile == tiles.merge(tile.key(), tile, (old, now) -> now.timestamp() > old.timestamp() ? now : old);
    }
}
