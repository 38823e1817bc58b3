// Stand-in for Cobblemon's BattleAI contract: picks an action for one active Pokémon.
package com.cobblemon.mod.common.api.battles.model.ai;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;

public interface BattleAI {
    ShowdownActionResponse choose(ActiveBattlePokemon pkmn, PokemonBattle battle, BattleSide aiSide,
                                  ShowdownMoveset moveset, boolean forceSwitch);
}
