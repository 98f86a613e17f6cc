// Stand-in for brigadier's command tree and its builders: a node is built in place by the builder
// calls, and a literal is a node without an argument type.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;
    private CommandNode<S> redirect;

    public CommandNode(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public CommandNode<S> then(CommandNode<S> child) {
        // A same-named child is replaced, where brigadier merges the new node's command and
        // children into the existing one.
        children.put(child.name, child);
        return this;
    }

    public CommandNode<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public CommandNode<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public CommandNode<S> redirect(CommandNode<S> target) {
        this.redirect = target;
        return this;
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /**
     * The child that takes the token: a literal of that name first, then an argument that parses
     * it. A redirect continues at the target's children, and a child whose requirement fails for
     * the source is not seen.
     */
    public CommandNode<S> child(String token, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        Map<String, CommandNode<S>> candidates = (redirect != null ? redirect : this).children;
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command at '" + token + "'");
        for (CommandNode<S> child : candidates.values()) {
            if (child.type == null && child.name.equals(token) && child.requirement.test(source)) return child;
        }
        // The first argument child that parses wins, in registration order; brigadier tries every
        // candidate and keeps the best parse.
        for (CommandNode<S> child : candidates.values()) {
            if (child.type == null || !child.requirement.test(source)) continue;
            try {
                arguments.put(child.name, child.type.parse(token));
                return child;
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        throw error;
    }

    public int run(S source, Map<String, Object> arguments) throws CommandSyntaxException {
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return command.run(new CommandContext<>(source, arguments));
    }
}
