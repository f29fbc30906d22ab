// Stand-in for the game (Brigadier): only what the mod calls.
package com.mojang.brigadier;

import java.util.ArrayList;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, new ArrayList<>());

    public void register(LiteralArgumentBuilder<S> command) {
        root.children().add(command.build());
    }

    /**
     * Walks the tree word by word (a literal must match exactly, an argument must parse), then
     * runs the command of the node reached.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw new CommandSyntaxException("Incorrect argument for command", input, reader.getCursor());
                reader.skip();
            }
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            int start = reader.getCursor();
            // Children are tried in registration order and the first that parses wins, unlike
            // Brigadier, which prefers a literal child matching the word over argument children.
            for (CommandNode<S> child : node.children()) {
                if (!child.requirement().test(source)) continue;
                reader.setCursor(start);
                try {
                    child.parse(reader, context);
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    if (child.type() != null && error == null) error = e;
                }
            }
            if (next == null) {
                if (error != null) throw error;
                reader.setCursor(start);
                reader.readUnquotedWord();
                throw unknown(input, reader.getCursor());
            }
            node = next;
        }
        if (node.command() == null) throw unknown(input, input.length());
        return node.command().run(context);
    }

    private static CommandSyntaxException unknown(String input, int cursor) {
        return new CommandSyntaxException("Unknown or incomplete command, see below for error", input, cursor);
    }
}
