// Stand-in for Minecraft's DimensionType: where a dimension's files lie under the world folder.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class DimensionType {
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path worldRoot) {
        ResourceLocation id = dimension.location();
        return switch (id.toString()) {
            case "minecraft:overworld" -> worldRoot;
            case "minecraft:the_nether" -> worldRoot.resolve("DIM-1");
            case "minecraft:the_end" -> worldRoot.resolve("DIM1");
            default -> worldRoot.resolve("dimensions").resolve(id.namespace()).resolve(id.path());
        };
    }
}
