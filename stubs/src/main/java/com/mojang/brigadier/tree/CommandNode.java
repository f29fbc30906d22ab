// Stand-in for the game (Brigadier): only what the mod calls.
package com.mojang.brigadier.tree;

import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * A literal node when type is null, else an argument node; a source the requirement refuses does
 * not see it.
 */
public record CommandNode<S>(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement, List<CommandNode<S>> children) {
    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        if (type == null) {
            int start = reader.getCursor();
            if (!reader.readUnquotedWord().equals(name)) {
                throw new CommandSyntaxException("Unknown or incomplete command, see below for error", reader.getString(), start);
            }
        } else {
            context.putArgument(name, type.parse(reader));
        }
    }
}
