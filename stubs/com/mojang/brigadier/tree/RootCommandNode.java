// Stand-in for Brigadier's RootCommandNode (not Mojang's code): only what this mod and its example host call.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, source -> true);
    }
}
