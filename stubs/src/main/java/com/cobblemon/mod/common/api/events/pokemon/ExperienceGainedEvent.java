// Stand-in for Cobblemon's ExperienceGainedEvent; only its Pre form, whose experience a listener may change.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public interface ExperienceGainedEvent {
    Pokemon getPokemon();

    final class Pre implements ExperienceGainedEvent {
        private final Pokemon pokemon;
        private int experience;

        /**
         * Has no experience source, unlike Cobblemon's event, which also names it.
         */
        public Pre(Pokemon pokemon, int experience) {
            this.pokemon = pokemon;
            this.experience = experience;
        }

        @Override
        public Pokemon getPokemon() {
            return pokemon;
        }

        public int getExperience() {
            return experience;
        }

        public void setExperience(int experience) {
            this.experience = experience;
        }
    }
}
