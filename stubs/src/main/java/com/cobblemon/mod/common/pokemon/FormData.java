// Stand-in for Cobblemon's FormData: a species form; only the standard form exists here.
package com.cobblemon.mod.common.pokemon;

import java.util.List;

public final class FormData {
    private final List<String> evolutions;

    FormData(List<String> evolutions) {
        this.evolutions = List.copyOf(evolutions);
    }

    /** The species names this form evolves into; empty for a final stage. */
    public List<String> getEvolutions() {
        return evolutions;
    }
}
