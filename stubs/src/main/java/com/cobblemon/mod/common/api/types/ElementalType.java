// Stand-in for Cobblemon's ElementalType: a Pokémon type, named in lower case ("fire").
package com.cobblemon.mod.common.api.types;

public record ElementalType(String name) {
    public String getName() {
        return name;
    }
}
