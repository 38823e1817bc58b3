/*
 * Normalizes lists of dialogue steps and converts them to and from JSON with Gson, passing every
 * list through one sanitizing step in both directions. sanitize trims and truncates strings, caps
 * step and option counts and drops blank entries. toJson sanitizes before writing and fromJson
 * sanitizes after parsing, so saved and loaded dialogue obey the same limits.
 */
package com.ralvivel.secretbasetrainer.dialogue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class CloneDialogueUtils {
    public static final int MAX_STEPS = 12;
    public static final int MAX_OPTIONS_PER_STEP = 3;
    public static final int MAX_TEXT_LENGTH = 220;
    public static final int MAX_OPTION_TEXT_LENGTH = 90;
    public static final int MAX_COMMAND_LENGTH = 220;

    private static final Gson GSON = new Gson();
    private static final Type ENTRY_LIST_TYPE = new TypeToken<List<CloneDialogueEntry>>() {
    }.getType();

    private CloneDialogueUtils() {
    }

    /**
     * Returns a fresh mutable list; the step cap counts only kept entries, so with 15 inputs of
     * which 2 are null, the first 12 non-dropped steps are kept.
     */
    public static List<CloneDialogueEntry> sanitize(List<CloneDialogueEntry> raw) {
        List<CloneDialogueEntry> output = new ArrayList<>();
        if (raw == null || raw.isEmpty()) {
            return output;
        }

        for (CloneDialogueEntry rawEntry : raw) {
            if (output.size() >= MAX_STEPS) {
                break;
            }
            if (rawEntry == null) {
                continue;
            }

            String line = clamp(rawEntry.text(), MAX_TEXT_LENGTH);
            List<CloneDialogueOption> options = new ArrayList<>();
            if (rawEntry.options() != null) {
                for (CloneDialogueOption rawOption : rawEntry.options()) {
                    if (options.size() >= MAX_OPTIONS_PER_STEP) {
                        break;
                    }
                    if (rawOption == null) {
                        continue;
                    }
                    String optionText = clamp(rawOption.text(), MAX_OPTION_TEXT_LENGTH);
                    String optionCommand = clamp(rawOption.command(), MAX_COMMAND_LENGTH);
                    // An option whose trimmed text is empty is dropped even if it has a command.
                    if (optionText.isEmpty()) {
                        continue;
                    }
                    options.add(new CloneDialogueOption(optionText, optionCommand, rawOption.startBattleOnSelect(), rawOption.jumpToLine()));
                }
            }

            // A step with empty text is kept only if at least one option survived.
            if (line.isEmpty() && options.isEmpty()) {
                continue;
            }

            output.add(new CloneDialogueEntry(line, options, rawEntry.oncePerPlayer()));
        }

        return output;
    }

    public static String toJson(List<CloneDialogueEntry> entries) {
        return GSON.toJson(sanitize(entries));
    }

    /**
     * Blank input, a JSON literal null (parsed as null, then emptied by sanitize) and any parse
     * exception all give an empty mutable list.
     */
    public static List<CloneDialogueEntry> fromJson(String json) {
        if (json == null || json.isBlank()) {
            return new ArrayList<>();
        }

        try {
            List<CloneDialogueEntry> parsed = GSON.fromJson(json, ENTRY_LIST_TYPE);
            return sanitize(parsed);
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }

    /**
     * Trims before measuring, so "  hello  " with a limit of 3 becomes "hel"; null becomes an
     * empty string.
     */
    private static String clamp(String input, int maxLength) {
        if (input == null) {
            return "";
        }
        String trimmed = input.trim();
        if (trimmed.length() <= maxLength) {
            return trimmed;
        }
        return trimmed.substring(0, maxLength);
    }
}
