// Stand-in for Cobblemon's PokemonSpecies registry, read from standin/cobblemon_species.json on the classpath.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.class_2960;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private final Map<class_2960, Species> byId = new LinkedHashMap<>();

    private PokemonSpecies() {
        // Species come from one fixed classpath file, read once when the class loads, unlike
        // Cobblemon, which loads them from data packs.
        try (InputStream in = PokemonSpecies.class.getResourceAsStream("/standin/cobblemon_species.json")) {
            if (in == null) {
                throw new IllegalStateException("standin/cobblemon_species.json is missing from the classpath");
            }
            for (JsonElement element : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject o = element.getAsJsonObject();
                Species species = new Species(o.get("name").getAsString(), strings(o, "types"),
                        o.has("legendary") && o.get("legendary").getAsBoolean(), o.get("hp").getAsInt(),
                        o.get("ability").getAsString(), strings(o, "moves"), strings(o, "evolutions"));
                byId.put(species.getResourceIdentifier(), species);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the species data", e);
        }
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key)) {
            o.getAsJsonArray(key).forEach(e -> out.add(e.getAsString()));
        }
        return out;
    }

    /** By showdown-style name ("mrmime", "Bulbasaur"); null when unknown. */
    public Species getByName(String name) {
        return byId.get(class_2960.method_60655("cobblemon", name.toLowerCase()));
    }

    public Species getByIdentifier(class_2960 id) {
        return byId.get(id);
    }
}
