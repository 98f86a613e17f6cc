// Stand-in for Minecraft's PlayerList: the online players; a broadcast prints once on the console.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.getName().getString().equals(name)).findFirst().orElse(null);
    }

    /**
     * The overlay flag is ignored, and no player gets the message.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        System.out.println("[Broadcast] " + message.getString());
    }
}
