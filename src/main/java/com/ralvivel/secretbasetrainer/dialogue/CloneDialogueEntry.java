/*
 * Immutable dialogue step holding text, answer options and a once-per-player flag, with null
 * fields normalized.
 */
package com.ralvivel.secretbasetrainer.dialogue;

import java.util.ArrayList;
import java.util.List;

public record CloneDialogueEntry(String text,
                                 List<CloneDialogueOption> options,
                                 boolean oncePerPlayer) {
    /**
     * Null text becomes empty and options become an unmodifiable copy, so later edits to the
     * caller's list are not seen here.
     */
    public CloneDialogueEntry {
        text = text == null ? "" : text;
        options = options == null ? List.of() : List.copyOf(options);
    }

    public static CloneDialogueEntry empty() {
        return new CloneDialogueEntry("", new ArrayList<>(), false);
    }
}
