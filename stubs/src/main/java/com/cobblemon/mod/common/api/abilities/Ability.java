// Stand-in for Cobblemon's Ability: the ability a Pokémon has, by its lower-case name.
package com.cobblemon.mod.common.api.abilities;

public record Ability(String name) {
    public String getName() {
        return name;
    }
}
