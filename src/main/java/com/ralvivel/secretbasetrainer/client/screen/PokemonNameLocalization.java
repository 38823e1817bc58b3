/*
 * Turns a species name into a display name and caches the result under its trimmed, lower-cased
 * form. It first tries the species registry under several spellings of the name, then a
 * cobblemon.species translation key built from the name's letters and digits. If neither matches,
 * it returns the trimmed input unchanged. Cached entries are never removed, so the first result
 * for a key is reused for the rest of the process.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1074;

public final class PokemonNameLocalization {
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    private PokemonNameLocalization() {
    }

    public static String localizeSpecies(final String speciesName) {
        if (speciesName == null || speciesName.isBlank()) {
            // Null or blank input returns an empty string and adds nothing to the cache.
            return "";
        }

        final String cleaned = speciesName.trim();
        final String cacheKey = cleaned.toLowerCase(Locale.ROOT);
        // Case variants share one entry, and its value is computed from the first spelling seen.
        // For example, "Bulbasaur" and "BULBASAUR" use the key "bulbasaur".
        return CACHE.computeIfAbsent(cacheKey, key -> localizeSpeciesInternal(cleaned));
    }

    private static String localizeSpeciesInternal(final String speciesName) {
        final String localized = localizeFromRegistry(speciesName);
        if (!localized.isBlank()) {
            return localized;
        }

        // For example, "Mr. Mime" becomes "mrmime", giving the key cobblemon.species.mrmime.name.
        // That key is used only when class_1074.method_4663 accepts it.
        final String keyId = toUnformattedId(speciesName);
        if (!keyId.isBlank()) {
            final String key = "cobblemon.species." + keyId + ".name";
            if (class_1074.method_4663(key)) {
                return class_1074.method_4662(key);
            }
        }

        return speciesName;
    }

    private static String localizeFromRegistry(final String speciesName) {
        final PokemonSpecies registry = PokemonSpecies.INSTANCE;
        final String lower = speciesName.toLowerCase(Locale.ROOT).trim();
        final String pathPart = lower.contains(":") ? lower.substring(lower.indexOf(':') + 1) : lower;

        // The whole name and the part after the first colon are each tried as they are, with
        // spaces turned into underscores or removed, and with hyphens or underscores removed. The
        // first candidate the registry resolves wins.
        final String[] candidates = new String[]{
                lower,
                pathPart,
                lower.replace(' ', '_'),
                pathPart.replace(' ', '_'),
                lower.replace(" ", ""),
                pathPart.replace(" ", ""),
                lower.replace("-", ""),
                pathPart.replace("-", ""),
                lower.replace("_", ""),
                pathPart.replace("_", "")
        };

        for (final String candidate : candidates) {
            // Candidates that fail the format check never reach the registry.
            if (candidate == null || candidate.isBlank() || !isValidSpeciesLookup(candidate)) {
                continue;
            }

            // A runtime exception during lookup or translation moves on to the next candidate.
            try {
                final Species species = registry.getByName(candidate);
                if (species == null) {
                    continue;
                }

                return species.getTranslatedName().getString();
            } catch (final RuntimeException ignored) {
                // Try the next known registry key variant.
            }
        }

        return "";
    }

    private static boolean isValidSpeciesLookup(final String value) {
        if (value == null || value.isBlank()) {
            return false;
        }

        final int colon = value.indexOf(':');
        // Without a colon the namespace defaults to "cobblemon". Spaces fail the pattern, so "mr
        // mime" is skipped while "mr_mime" is tried.
        final String namespace = colon >= 0 ? value.substring(0, colon) : "cobblemon";
        final String path = colon >= 0 ? value.substring(colon + 1) : value;
        if (namespace.isBlank() || path.isBlank()) {
            return false;
        }

        return namespace.matches("[a-z0-9_.-]+")
                && path.matches("[a-z0-9/._-]+");
    }

    private static String toUnformattedId(final String speciesName) {
        final String lower = speciesName.toLowerCase(Locale.ROOT).trim();
        final String pathPart = lower.contains(":") ? lower.substring(lower.indexOf(':') + 1) : lower;
        // Removes everything except a-z and 0-9, including the characters the registry candidates
        // keep.
        return pathPart.replaceAll("[^a-z0-9]", "");
    }
}
