package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Brigadier's CommandDispatcher: the command tree, and the parsing and running of a typed command. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /**
     * Words follow literal nodes first, then argument nodes, among the nodes the source can use; after a redirect the
     * next word is looked up under its target. The last node's command runs.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (String word : input.trim().split(" +")) {
            CommandNode<S> parent = node.redirect() != null ? node.redirect() : node;
            node = null;
            for (CommandNode<S> child : parent.children().values()) {
                if (!child.requirement().test(source)) continue;
                if (child.type() == null && child.name().equals(word)) {
                    node = child;
                    break;
                }
                if (child.type() != null && node == null) {
                    arguments.put(child.name(), child.type().parse(word));
                    node = child;
                }
            }
            if (node == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        if (node.command() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command().run(new CommandContext<>(source, arguments));
    }
}
