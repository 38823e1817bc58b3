// Stand-in for Cobblemon's BattleActor: one participant of a battle with its Pokémon.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import net.minecraft.class_1309;
import net.minecraft.class_5250;

import java.util.List;
import java.util.UUID;

public abstract class BattleActor {
    private final UUID uuid;
    private final List<BattlePokemon> pokemonList;

    protected BattleActor(UUID uuid, List<BattlePokemon> pokemonList) {
        this.uuid = uuid;
        this.pokemonList = List.copyOf(pokemonList);
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<BattlePokemon> getPokemonList() {
        return pokemonList;
    }

    public abstract class_5250 getName();

    public abstract ActorType getType();

    /** The entity the actor's Pokémon are sent out from; may be null. */
    public abstract class_1309 getEntity();

    /** The AI that picks this actor's moves; null for players. */
    public BattleAI getAi() {
        return null;
    }
}
