// Stand-in for Minecraft's ServerPlayer: a player in a level, with a permission level.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

public class ServerPlayer extends Entity {
    private final ServerLevel level;
    private final int permissionLevel;

    public ServerPlayer(String name, ServerLevel level, ChunkPos chunkPos, int permissionLevel) {
        super(name, chunkPos);
        this.level = level;
        this.permissionLevel = permissionLevel;
    }

    /**
     * Fixed when the player is made; a real player can move between levels.
     */
    public ServerLevel serverLevel() {
        return level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getName().getString(), level.getServer(), level, this, permissionLevel);
    }
}
