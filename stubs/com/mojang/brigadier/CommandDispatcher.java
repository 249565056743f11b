// Stand-in for Brigadier's CommandDispatcher (not Mojang's code): walks the command tree over the
// words of the input, a literal word before the arguments, and runs the command it ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        // Splits on single spaces, so no argument spans words, unlike Brigadier, which reads input
        // through a StringReader and allows quoted and greedy strings.
        for (String word : input.isEmpty() ? new String[0] : input.split(" ", -1)) {
            CommandNode<S> next = null;
            CommandSyntaxException first = null;
            // A child whose requirement fails is invisible to this source.
            for (CommandNode<S> child : node.children.values()) {
                if (child.type == null && child.name.equals(word) && child.requirement.test(source)) next = child;
            }
            for (CommandNode<S> child : node.children.values()) {
                if (next != null) break;
                if (child.type == null || !child.requirement.test(source)) continue;
                try {
                    arguments.put(child.name, child.type.parse(word));
                    next = child;
                } catch (CommandSyntaxException e) {
                    if (first == null) first = e;
                }
            }
            if (first != null && next == null) throw first;
            if (next == null) throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command");
            node = next;
        }
        if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.command.run(new CommandContext<>(source, arguments));
    }
}
