// Stand-in for brigadier's CommandDispatcher: parses literal and argument nodes and runs executes, honouring requires.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the built literal to the root; a literal registered twice is merged with the first one. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Brigadier returns the newly built node; this returns whatever node is held under that
        // name, so a second registration gives back the first node.
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw error("Expected whitespace", input, reader.getCursor());
                }
                reader.skip();
            }
            node = parseChild(node, reader, source, arguments, input);
        }
        if (node == root || node.getCommand() == null) {
            throw error("Unknown or incomplete command", input, reader.getCursor());
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Moves the reader past one child of the parent: a visible literal first, else the first visible argument that parses. */
    private CommandNode<S> parseChild(CommandNode<S> parent, StringReader reader, S source, Map<String, Object> arguments,
            String input) throws CommandSyntaxException {
        int start = reader.getCursor();
        String remaining = reader.getRemaining();
        int end = remaining.indexOf(' ');
        String word = end < 0 ? remaining : remaining.substring(0, end);
        CommandNode<S> literal = parent.getChild(word);
        if (literal instanceof LiteralCommandNode && literal.canUse(source)) {
            reader.setCursor(start + word.length());
            return literal;
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : parent.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) {
                continue;
            }
            try {
                Object value = argument.getType().parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw error("Expected whitespace to end one argument", input, reader.getCursor());
                }
                arguments.put(argument.getName(), value);
                // Brigadier tries every matching argument and keeps the best parse, while this
                // keeps the first argument that parses.
                return argument;
            } catch (CommandSyntaxException e) {
                reader.setCursor(start);
                if (failure == null) {
                    failure = e;
                }
            }
        }
        // Brigadier rethrows an argument's own error only when exactly one argument failed; this
        // throws the first failure however many failed.
        if (failure != null) {
            throw failure;
        }
        throw error("Unknown or incomplete command", input, start);
    }

    private static CommandSyntaxException error(String message, String input, int cursor) {
        String before = input.substring(Math.max(0, cursor - 10), cursor);
        return new CommandSyntaxException(message + " at position " + cursor + ": "
                + (cursor > 10 ? "..." : "") + before + "<--[HERE]");
    }
}
