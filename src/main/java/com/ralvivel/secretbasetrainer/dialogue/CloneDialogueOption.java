/*
 * Immutable dialogue answer carrying a label, a command string, a battle-start flag and a target
 * line index.
 */
package com.ralvivel.secretbasetrainer.dialogue;

public record CloneDialogueOption(String text,
                                  String command,
                                  boolean startBattleOnSelect,
                                  int jumpToLine) {
    public CloneDialogueOption {
        text = text == null ? "" : text;
        command = command == null ? "" : command;
        // Negative jump targets are raised to 0, e.g. -3 becomes 0; no upper bound is applied
        // here.
        jumpToLine = Math.max(0, jumpToLine);
    }
}
