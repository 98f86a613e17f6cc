// Stand-in for Minecraft's Level, the base of ServerLevel.
package net.minecraft.world.level;

public class Level {
}
