// Stand-in for Cobblemon's BattlePokemon: a Pokémon taking part in a battle, as itself or (NPCs) as a copy that fights for it.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public final class BattlePokemon {
    private final Pokemon original;
    private final Pokemon effected;

    public BattlePokemon(Pokemon pokemon) {
        this(pokemon, pokemon);
    }

    /** Cobblemon's safeCopyOf form: {@code effected} takes the battle's damage, items and fainting; {@code original} is untouched. */
    public BattlePokemon(Pokemon original, Pokemon effected) {
        this.original = original;
        this.effected = effected;
    }

    public Pokemon getOriginalPokemon() {
        return original;
    }

    public Pokemon getEffectedPokemon() {
        return effected;
    }
}
