// Stand-in for the Minecraft server (not the real game): the three vanilla levels on a world
// folder, the online players, the command dispatcher, ticks, and the console words of the README.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.popcraft.chunky.ChunkyProvider;

public class MinecraftServer {
    private final Path worldRoot;
    private final List<ServerLevel> levels;
    private final PlayerList playerList = new PlayerList();
    final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(Path worldRoot) {
        this.worldRoot = worldRoot;
        this.levels = List.of(level("overworld"), level("the_nether"), level("the_end"));
    }

    private ServerLevel level(String path) {
        return new ServerLevel(this, new ResourceKey<>(new ResourceLocation("minecraft", path)));
    }

    public Path getWorldPath(LevelResource resource) {
        return worldRoot.resolve(resource.id()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /**
     * Always the overworld, nether and end, in that order; a real server also lists the dimensions
     * that datapacks add.
     */
    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }

    public ServerLevel getLevel(ResourceKey<?> dimension) {
        return levels.stream().filter(l -> l.dimension().equals(dimension)).findFirst().orElse(null);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack("Server", this, levels.get(0), null, 4);
    }

    public void tick() {
        // Only Post is posted here, and no level ticks; NeoForge posts ServerTickEvent.Pre before
        // each tick and Post after it.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Runs one console line; false once the server stops. */
    public boolean runConsoleLine(String line) {
        String[] words = line.trim().split(" +");
        // None of these words exist on a real server: "join name x z" adds a player at chunk x z,
        // with "op" for permission 4 or a dimension id; "load dim x z" loads a chunk; "chunky
        // start" or anything else after "chunky" adds or drops an overworld task; "name:" runs the
        // rest as that player.
        switch (words[0]) {
            case "stop" -> {
                NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
                return false;
            }
            case "join" -> {
                ServerLevel level = levels.get(0);
                int permission = 0;
                for (int i = 4; i < words.length; i++) {
                    if (words[i].equals("op")) permission = 4;
                    else level = getLevel(new ResourceKey<>(ResourceLocation.parse(words[i])));
                }
                playerList.getPlayers().add(new ServerPlayer(words[1], level,
                        new ChunkPos(Integer.parseInt(words[2]), Integer.parseInt(words[3])), permission));
            }
            case "load" -> getLevel(new ResourceKey<>(ResourceLocation.parse(words[1]))).getChunkSource()
                    .getChunk(Integer.parseInt(words[2]), Integer.parseInt(words[3]), ChunkStatus.FULL, true);
            case "chunky" -> {
                Map<String, Object> tasks = ChunkyProvider.get().getGenerationTasks();
                if (words[1].equals("start")) tasks.put("minecraft:overworld", line);
                else tasks.remove("minecraft:overworld");
            }
            default -> {
                ServerPlayer player = words[0].endsWith(":") ? playerList.getPlayerByName(words[0].substring(0, words[0].length() - 1)) : null;
                String command = player == null ? line : line.substring(line.indexOf(':') + 1);
                CommandSourceStack source = player == null ? createCommandSourceStack() : player.createCommandSourceStack();
                try {
                    dispatcher.execute(command.trim().replaceFirst("^/", ""), source);
                } catch (CommandSyntaxException e) {
                    source.sendFailure(Component.literal(e.getMessage()));
                }
            }
        }
        return true;
    }
}
