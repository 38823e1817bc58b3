// Stand-in for Cobblemon's ShowdownMoveset: what one active Pokémon may do this turn, gimmicks included.
package com.cobblemon.mod.common.battles;

import java.util.List;

public final class ShowdownMoveset {
    private final List<String> moves;
    private boolean canDynamax;
    private List<String> maxMoves;
    private String canTerastallize;

    /** {@code canTerastallize} is the Tera type on offer, or null when Tera is not offered. */
    public ShowdownMoveset(List<String> moves, boolean canDynamax, List<String> maxMoves, String canTerastallize) {
        this.moves = List.copyOf(moves);
        this.canDynamax = canDynamax;
        this.maxMoves = maxMoves;
        this.canTerastallize = canTerastallize;
    }

    public List<String> getMoves() {
        return moves;
    }

    public boolean getCanDynamax() {
        return canDynamax;
    }

    public void setCanDynamax(boolean canDynamax) {
        this.canDynamax = canDynamax;
    }

    public void setMaxMoves(List<String> maxMoves) {
        this.maxMoves = maxMoves;
    }

    public String getCanTerastallize() {
        return canTerastallize;
    }

    public void setCanTerastallize(String canTerastallize) {
        this.canTerastallize = canTerastallize;
    }
}
