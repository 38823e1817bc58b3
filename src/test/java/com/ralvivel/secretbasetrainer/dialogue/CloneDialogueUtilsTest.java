/*
 * Checks the dialogue helpers. sanitize cuts an untidy list of steps and options down to its
 * limits. toJson and fromJson round-trip entries, and non-JSON or null input gives an empty list
 * rather than an exception.
 */
package com.ralvivel.secretbasetrainer.dialogue;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CloneDialogueUtilsTest {

    @Test
    void sanitizeKeepsItsLimits() {
        List<CloneDialogueEntry> raw = new ArrayList<>();
        // Option a has padded text, an over-long command and a negative jump. The empty-text
        // option should vanish. That leaves four, and d is cut because only three survive.
        List<CloneDialogueOption> options = List.of(new CloneDialogueOption(" a ", "x".repeat(300), false, -3),
                new CloneDialogueOption("", "dropped", false, 0), new CloneDialogueOption("b", "", true, 1),
                new CloneDialogueOption("c", "", false, 0), new CloneDialogueOption("d", "", false, 0));
        raw.add(new CloneDialogueEntry("y".repeat(500), options, true));
        raw.add(null);
        raw.add(new CloneDialogueEntry("   ", List.of(), false));
        for (int i = 0; i < 20; i++) {
            raw.add(new CloneDialogueEntry("line " + i, List.of(), false));
        }
        List<CloneDialogueEntry> clean = CloneDialogueUtils.sanitize(raw);

        // 21 usable entries go in, and the result is cut to exactly MAX_STEPS.
        assertEquals(CloneDialogueUtils.MAX_STEPS, clean.size());
        CloneDialogueEntry first = clean.get(0);
        assertEquals(CloneDialogueUtils.MAX_TEXT_LENGTH, first.text().length());
        assertEquals(List.of("a", "b", "c"), first.options().stream().map(CloneDialogueOption::text).toList());
        assertEquals(CloneDialogueUtils.MAX_COMMAND_LENGTH, first.options().get(0).command().length());
        // The jump of -3 is raised to 0.
        assertEquals(0, first.options().get(0).jumpToLine());
        assertEquals("line 0", clean.get(1).text());
    }

    @Test
    void jsonRoundTripsAndBadJsonGivesNoSteps() {
        List<CloneDialogueEntry> entries = List.of(new CloneDialogueEntry("Hi",
                List.of(new CloneDialogueOption("Battle", "say go", true, 2)), true));
        assertEquals(entries, CloneDialogueUtils.fromJson(CloneDialogueUtils.toJson(entries)));
        // Unparseable text and null both give an empty list, not an exception.
        assertTrue(CloneDialogueUtils.fromJson("not json").isEmpty());
        assertTrue(CloneDialogueUtils.fromJson(null).isEmpty());
    }
}
