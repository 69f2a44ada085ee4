package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** Stand-in for Brigadier's CommandNode: a literal (type null) or an argument, its command, requirement, redirect and children. */
public record CommandNode<S>(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement,
                             CommandNode<S> redirect, Map<String, CommandNode<S>> children) {
    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this(name, type, command, requirement, redirect, new LinkedHashMap<>());
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /**
     * A child with the same name is replaced here, whereas Brigadier merges it into the existing
     * node, keeping its children.
     */
    public void addChild(CommandNode<S> node) {
        children.put(node.name, node);
    }
}
