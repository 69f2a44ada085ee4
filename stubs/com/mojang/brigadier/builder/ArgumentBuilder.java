package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Stand-in for Brigadier's ArgumentBuilder: gathers a node's children, command, requirement and redirect. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private final String name;
    private final ArgumentType<?> type;
    private Command<S> command;
    private Predicate<S> requirement = source -> true;
    private CommandNode<S> target;

    ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /**
     * Brigadier throws when children are added to a builder that has a redirect; this one adds
     * them anyway.
     */
    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return self();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return self();
    }

    public Command<S> getCommand() {
        return command;
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return self();
    }

    /**
     * Brigadier refuses a redirect on a builder that already has children; no such check here.
     */
    public T redirect(CommandNode<S> target) {
        this.target = target;
        return self();
    }

    public CommandNode<S> build() {
        CommandNode<S> node = new CommandNode<>(name, type, command, requirement, target);
        for (ArgumentBuilder<S, ?> argument : arguments) node.addChild(argument.build());
        return node;
    }
}
