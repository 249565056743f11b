// Stand-in for Brigadier's LiteralCommandNode (not Mojang's code): only what this mod and its example host call.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    public String getLiteral() {
        return getName();
    }
}
