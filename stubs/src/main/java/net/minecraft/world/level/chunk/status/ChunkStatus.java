// Stand-in for Minecraft's ChunkStatus.
package net.minecraft.world.level.chunk.status;

/**
 * Only FULL exists here; Minecraft also has the earlier generation steps.
 */
public enum ChunkStatus { FULL }
