// Stand-in for Minecraft's Entity: a name and the chunk it stands in.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;

public class Entity {
    private final String name;
    private final ChunkPos chunkPos;

    public Entity(String name, ChunkPos chunkPos) {
        this.name = name;
        this.chunkPos = chunkPos;
    }

    public Component getName() {
        return Component.literal(name);
    }

    /**
     * Never changes here; a real entity's chunk follows its movement.
     */
    public ChunkPos chunkPosition() {
        return chunkPos;
    }
}
