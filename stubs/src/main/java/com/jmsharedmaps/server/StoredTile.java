// Stand-in for JMSharedMaps' StoredTile (not served here): one chunk's compressed map data.
package com.jmsharedmaps.server;

import net.minecraft.resources.ResourceLocation;

public record StoredTile(ResourceLocation dimension, int chunkX, int chunkZ, long timestamp, byte[] data) {
    public record ChunkKey(ResourceLocation dimension, int chunkX, int chunkZ) {
    }

    ChunkKey key() {
        return new ChunkKey(dimension, chunkX, chunkZ);
    }
}
