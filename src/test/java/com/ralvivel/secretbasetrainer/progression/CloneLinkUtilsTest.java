/*
 * Pins down how clone link ids, required-defeat lists and lock messages are cleaned. Ids are
 * trimmed and lower-cased, runs of spaces become one underscore and other punctuation is dropped,
 * while colon, slash, dot and hyphen stay; null becomes empty and long input is cut to the limit.
 */
package com.ralvivel.secretbasetrainer.progression;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CloneLinkUtilsTest {

    @Test
    void linkIdsAreNormalized() {
        assertEquals("gym_leader_1", CloneLinkUtils.normalizeLinkId("  Gym   Leader 1! "));
        assertEquals("a:b/c.d-e", CloneLinkUtils.normalizeLinkId("A:B/C.D-E"));
        assertEquals("", CloneLinkUtils.normalizeLinkId(null));
        assertEquals(CloneLinkUtils.MAX_LINK_ID_LENGTH, CloneLinkUtils.normalizeLinkId("x".repeat(100)).length());
    }

    @Test
    void requiredIdsAreParsedDeduplicatedAndExcludeSelf() {
        // The empty entry is skipped and "GYM 1" normalizes to the first id, so two remain; the
        // second call also drops the clone's own id.
        assertEquals(List.of("gym_1", "gym_2"), CloneLinkUtils.parseRequiredDefeatIds("Gym 1, gym_2,,GYM 1"));
        assertEquals(List.of("gym_2"), CloneLinkUtils.normalizeRequiredDefeatIds(List.of("gym_1", " Gym 2", "gym_2"), "GYM 1"));
        assertTrue(CloneLinkUtils.parseRequiredDefeatIds(" ").isEmpty());
    }

    @Test
    void lockMessageTemplateFillsPlaceholders() {
        // The template is trimmed and %missing% becomes the comma-joined list; a blank template
        // yields empty text, and 400 characters are cut to the limit.
        assertEquals("Beat gym_1, gym_2 before Ash (Ash)",
                CloneLinkUtils.applyLockMessageTemplate(" Beat %missing% before %clone% (%clone_name%) ", "Ash", List.of("gym_1", "gym_2")));
        assertEquals("", CloneLinkUtils.applyLockMessageTemplate("   ", "Ash", List.of("x")));
        assertEquals(CloneLinkUtils.MAX_LOCK_MESSAGE_LENGTH, CloneLinkUtils.sanitizeLockMessage("m".repeat(400)).length());
    }
}
