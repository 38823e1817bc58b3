// Stand-in for Cobblemon's BattlePokemon: a Pokémon taking part in a battle (no level scaling here, so one object).
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public final class BattlePokemon {
    private final Pokemon pokemon;

    public BattlePokemon(Pokemon pokemon) {
        this.pokemon = pokemon;
    }

    public Pokemon getOriginalPokemon() {
        return pokemon;
    }

    public Pokemon getEffectedPokemon() {
        return pokemon;
    }
}
