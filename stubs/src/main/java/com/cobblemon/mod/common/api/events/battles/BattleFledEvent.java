// Stand-in for Cobblemon's BattleFledEvent: a battle left by fleeing.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

public record BattleFledEvent(PokemonBattle battle) {
    public PokemonBattle getBattle() {
        return battle;
    }
}
