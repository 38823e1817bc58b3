/*
 * Cleans clone link ids and builds the id lists and lock messages derived from them.
 * normalizeLinkId is the single cleaning rule applied by the parsing and filtering helpers here
 * and by the progress store. That way, ids from comma strings, collections or saved data compare
 * equal once cleaned. Lock messages are trimmed and length-capped before placeholders are filled
 * in.
 */
package com.ralvivel.secretbasetrainer.progression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class CloneLinkUtils {
    public static final int MAX_LINK_ID_LENGTH = 64;
    public static final int MAX_LOCK_MESSAGE_LENGTH = 256;

    private CloneLinkUtils() {
    }

    /**
     * Example: "  Boss #1 Final " trims and lowercases to "boss #1 final". The '#' is dropped and
     * each space becomes '_', giving "boss_1_final". Letters outside a-z, accented ones included,
     * are dropped.
     */
    public static String normalizeLinkId(String raw) {
        if (raw == null) {
            return "";
        }

        StringBuilder sanitized = new StringBuilder();
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        boolean previousWasUnderscore = false;
        for (int i = 0; i < normalized.length(); i++) {
            char current = normalized.charAt(i);
            boolean valid = (current >= 'a' && current <= 'z')
                || (current >= '0' && current <= '9')
                || current == '_'
                || current == '-'
                || current == '.'
                || current == ':'
                || current == '/';
            if (valid) {
                sanitized.append(current);
                previousWasUnderscore = false;
            } else if (Character.isWhitespace(current) && !previousWasUnderscore && sanitized.length() > 0) {
                sanitized.append('_');
                previousWasUnderscore = true;
            }
        }

        String result = sanitized.toString();
        // The 64-char cap applies to the cleaned text, after characters are dropped and
        // underscores inserted.
        if (result.length() > MAX_LINK_ID_LENGTH) {
            result = result.substring(0, MAX_LINK_ID_LENGTH);
        }
        // Trailing underscores left by whitespace before removed characters, or by the
        // truncation, are stripped.
        while (result.endsWith("_")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public static List<String> parseRequiredDefeatIds(String raw) {
        if (raw == null || raw.isBlank()) {
            return List.of();
        }

        List<String> parts = new ArrayList<>();
        // Example: "Gym A, gym_a,,B" splits into four pieces that normalize to gym_a, gym_a, blank
        // and b. The blank is skipped, and deduplicate gives [gym_a, b].
        for (String piece : raw.split(",")) {
            String normalized = normalizeLinkId(piece);
            if (!normalized.isBlank()) {
                parts.add(normalized);
            }
        }
        return deduplicate(parts);
    }

    public static List<String> normalizeRequiredDefeatIds(Collection<String> rawIds, String selfLinkId) {
        if (rawIds == null || rawIds.isEmpty()) {
            return List.of();
        }

        String normalizedSelf = normalizeLinkId(selfLinkId);
        Set<String> unique = new LinkedHashSet<>();
        for (String raw : rawIds) {
            String normalized = normalizeLinkId(raw);
            // The clone's own id is skipped, so a clone never lists itself as a requirement.
            if (normalized.isBlank() || normalized.equals(normalizedSelf)) {
                continue;
            }
            unique.add(normalized);
        }

        return List.copyOf(unique);
    }

    public static String sanitizeLockMessage(String raw) {
        if (raw == null) {
            return "";
        }
        String sanitized = raw.trim();
        if (sanitized.length() > MAX_LOCK_MESSAGE_LENGTH) {
            sanitized = sanitized.substring(0, MAX_LOCK_MESSAGE_LENGTH);
        }
        return sanitized;
    }

    public static String formatIdList(Collection<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        return String.join(", ", ids);
    }

    public static String applyLockMessageTemplate(String rawMessage, String cloneName, Collection<String> missingIds) {
        String sanitized = sanitizeLockMessage(rawMessage);
        if (sanitized.isBlank()) {
            return "";
        }

        // Substitution runs after the 256-char cap, so a filled-in message can be longer. %clone%
        // does not match inside %clone_name%, since the character after "%clone" differs.
        return sanitized
                .replace("%missing%", formatIdList(missingIds))
                .replace("%clone%", cloneName != null ? cloneName : "")
                .replace("%clone_name%", cloneName != null ? cloneName : "");
    }

    private static List<String> deduplicate(Collection<String> rawIds) {
        if (rawIds == null || rawIds.isEmpty()) {
            return List.of();
        }
        // Keeps the first occurrence of each id in input order and returns an unmodifiable copy.
        return List.copyOf(new LinkedHashSet<>(rawIds));
    }

}
