// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and with which
// permission level; feedback is printed on the console with the source's name.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final String name;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(String name, MinecraftServer server, ServerLevel level, Entity entity, int permissionLevel) {
        this.name = name;
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Entity getEntity() {
        return entity;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored; in Minecraft, true also broadcasts the message to other
        // operators.
        System.out.println("[" + name + "] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        System.out.println("[" + name + "] FAILED: " + message.getString());
    }
}
