// Stand-in for Minecraft's ServerLevel: a dimension of the server with its chunk cache.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    /**
     * Takes only server and dimension, unlike Minecraft's constructor, which needs many more
     * arguments.
     */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }
}
