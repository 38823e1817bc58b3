// Stand-in for Cobblemon's CobblemonEvents object: the event observables this mod subscribes to.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.drops.LootDroppedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.HeldItemEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent;
import com.cobblemon.mod.common.api.reactive.EventObservable;

import java.util.List;

/**
 * Only eight events exist here; Cobblemon's object offers many more.
 */
public final class CobblemonEvents {
    public static final EventObservable<BattleStartedEvent.Pre> BATTLE_STARTED_PRE = new EventObservable<>();
    public static final EventObservable<BattleStartedEvent.Post> BATTLE_STARTED_POST = new EventObservable<>();
    public static final EventObservable<BattleFledEvent> BATTLE_FLED = new EventObservable<>();
    public static final EventObservable<BattleVictoryEvent> BATTLE_VICTORY = new EventObservable<>();
    public static final EventObservable<HeldItemEvent.Pre> HELD_ITEM_PRE = new EventObservable<>();
    public static final EventObservable<LootDroppedEvent> LOOT_DROPPED = new EventObservable<>();
    public static final EventObservable<PokemonFaintedEvent> POKEMON_FAINTED = new EventObservable<>();
    public static final EventObservable<ExperienceGainedEvent.Pre> EXPERIENCE_GAINED_EVENT_PRE = new EventObservable<>();

    private CobblemonEvents() {
    }

}
