// Stand-in for Cobblemon's PlayerPartyStore: a player's party of six nullable slots.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PlayerPartyStore {
    private final Pokemon[] slots = new Pokemon[6];

    public int size() {
        return slots.length;
    }

    public Pokemon get(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : null;
    }

    /** Host API: puts (or with null, clears) a slot. */
    public void set(int slot, Pokemon pokemon) {
        slots[slot] = pokemon;
    }

    /** Host API: puts the Pokémon in the first empty slot; false when the party is full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = pokemon;
                return true;
            }
        }
        return false;
    }

    /** Every slot in order, empty ones as null. */
    public List<Pokemon> toGappyList() {
        return new ArrayList<>(Arrays.asList(slots));
    }
}
