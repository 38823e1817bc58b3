// Stand-in for brigadier's RootCommandNode: the nameless top of a command tree, usable by every source.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, source -> true);
    }
}
