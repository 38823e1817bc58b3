// Stand-in for Cobblemon's Species: one entry of the stand-in species data file.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

import java.util.List;

public final class Species {
    private final String name;
    private final class_2960 identifier;
    private final List<ElementalType> types;
    private final boolean legendary;
    private final int baseHp;
    private final String ability;
    private final List<String> moves;
    private final FormData standardForm;

    public Species(String name, List<String> types, boolean legendary, int baseHp, String ability, List<String> moves,
                   List<String> evolutions) {
        this.name = name;
        this.identifier = class_2960.method_60655("cobblemon", name.toLowerCase().replaceAll("[^a-z0-9]", ""));
        this.types = types.stream().map(ElementalType::new).toList();
        this.legendary = legendary;
        this.baseHp = baseHp;
        this.ability = ability;
        this.moves = List.copyOf(moves);
        this.standardForm = new FormData(evolutions);
    }

    public String getName() {
        return name;
    }

    public class_2960 getResourceIdentifier() {
        return identifier;
    }

    /** The display name (no species lang file here, so the English name as a literal). */
    public class_5250 getTranslatedName() {
        return class_2561.method_43470(name);
    }

    ElementalType primaryType() {
        return types.get(0);
    }

    ElementalType secondaryType() {
        return types.size() > 1 ? types.get(1) : null;
    }

    boolean legendary() {
        return legendary;
    }

    int baseHp() {
        return baseHp;
    }

    String defaultAbility() {
        return ability;
    }

    FormData standardForm() {
        return standardForm;
    }

    /** Host API: the moves a Pokémon of this species offers in battle. */
    public List<String> getMoves() {
        return moves;
    }
}
