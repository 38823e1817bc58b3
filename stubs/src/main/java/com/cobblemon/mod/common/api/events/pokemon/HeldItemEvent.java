// Stand-in for Cobblemon's HeldItemEvent; only its cancelable Pre form, fired before a held item swap.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1799;

public interface HeldItemEvent {
    Pokemon getPokemon();

    final class Pre extends Cancelable implements HeldItemEvent {
        private final Pokemon pokemon;
        private final class_1799 receiving;
        private final class_1799 returning;

        public Pre(Pokemon pokemon, class_1799 receiving, class_1799 returning) {
            this.pokemon = pokemon;
            this.receiving = receiving;
            this.returning = returning;
        }

        @Override
        public Pokemon getPokemon() {
            return pokemon;
        }

        /** The stack the Pokémon is about to hold. */
        public class_1799 getReceiving() {
            return receiving;
        }

        /** The stack the Pokémon gives back. */
        public class_1799 getReturning() {
            return returning;
        }
    }
}
