// Stand-in for JMSharedMaps' CatchupSendQueue (not served here): the tiles waiting to be sent to
// each player; nothing is sent over a network.
package com.jmsharedmaps.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public class CatchupSendQueue {
    public static final Map<ServerPlayer, List<StoredTile>> QUEUES = new ConcurrentHashMap<>();

    public static void enqueue(ServerPlayer player, List<StoredTile> tiles) {
        QUEUES.computeIfAbsent(player, p -> new ArrayList<>()).addAll(tiles);
        System.out.println("[CatchupSendQueue] queued " + tiles.size() + " tiles for " + player.getName().getString());
    }

    /** Queues every cached tile for the player. */
    public static void startCatalogSync(ServerPlayer player) {
        List<StoredTile> all = new ArrayList<>();
        ServerTileCache.get().buckets.values().forEach(bucket -> all.addAll(bucket.values()));
        enqueue(player, all);
    }
}
