// Stand-in for brigadier's CommandDispatcher: parses input against the registered command tree.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    /** A command registered again under the same name replaces the earlier one. */
    public CommandNode<S> register(CommandNode<S> command) {
        root.then(command);
        return command;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Walks the tree from the root one space-separated token at a time, then runs the last node. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        // Splits on spaces only, so unlike brigadier a quoted argument containing spaces is not
        // one token.
        for (String token : input.trim().split(" +")) {
            node = node.child(token, source, arguments);
        }
        return node.run(source, arguments);
    }
}
