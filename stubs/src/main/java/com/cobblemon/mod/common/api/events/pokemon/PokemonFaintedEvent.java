// Stand-in for Cobblemon's PokemonFaintedEvent.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

/**
 * Lacks the faint timer that Cobblemon's event carries.
 */
public record PokemonFaintedEvent(Pokemon pokemon) {
    public Pokemon getPokemon() {
        return pokemon;
    }
}
