// Stand-in for Minecraft's Commands: the node builders for command registration.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.CommandNode;

public class Commands {
    /**
     * Minecraft returns a builder here, which makes its node only on build().
     */
    public static CommandNode<CommandSourceStack> literal(String name) {
        return new CommandNode<>(name, null);
    }

    public static <T> CommandNode<CommandSourceStack> argument(String name, ArgumentType<T> type) {
        return new CommandNode<>(name, type);
    }
}
