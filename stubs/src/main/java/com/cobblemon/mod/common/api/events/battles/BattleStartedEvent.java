// Stand-in for Cobblemon's BattleStartedEvent with its Pre (cancelable) and Post forms.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.Cancelable;

public interface BattleStartedEvent {
    PokemonBattle getBattle();

    final class Pre extends Cancelable implements BattleStartedEvent {
        private final PokemonBattle battle;

        public Pre(PokemonBattle battle) {
            this.battle = battle;
        }

        @Override
        public PokemonBattle getBattle() {
            return battle;
        }
    }

    record Post(PokemonBattle battle) implements BattleStartedEvent {
        @Override
        public PokemonBattle getBattle() {
            return battle;
        }
    }
}
