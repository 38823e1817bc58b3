package com.ralvivel.secretbasetrainer.audio;

import java.util.Locale;

/**
 * Maps music file names to sound resource paths under "music/", which must be valid identifier
 * paths ([a-z0-9/._-]).
 */
public final class MusicFileMapping {

    private MusicFileMapping() {
    }

    /**
     * The extension after the last dot, lower-cased and without the dot; "" when there is none.
     */
    public static String normalizeExtension(String fileName) {
        // Only the last dot counts, so "a.tar.ogg" gives "ogg"; a trailing dot gives "".
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * "music/" followed by the name without its extension, lower-cased, each character an
     * identifier may not hold replaced by '_'.
     */
    public static String buildSoundPath(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String base = (dot < 0 ? fileName : fileName.substring(0, dot)).toLowerCase(Locale.ROOT);
        StringBuilder path = new StringBuilder("music/");
        for (int i = 0; i < base.length(); i++) {
            char c = base.charAt(i);
            // '/' is not accepted here, so every path stays one level under "music/"; "Battle
            // Theme.ogg" gives "music/battle_theme".
            boolean valid = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.';
            path.append(valid ? c : '_');
        }
        // A name with nothing before the dot, such as ".ogg", still gets a non-empty path:
        // "music/track".
        return base.isEmpty() ? path.append("track").toString() : path.toString();
    }

    /**
     * The sound path with a hash of the exact file name appended, so two names that sanitize to
     * the same path get different ones.
     */
    public static String buildSoundPathWithHash(String fileName) {
        // The hash is of the unsanitized name, printed as 8 hex digits; a negative hash prints
        // unsigned, so -1 gives "ffffffff".
        return buildSoundPath(fileName) + "_" + String.format(Locale.ROOT, "%08x", fileName.hashCode());
    }
}
