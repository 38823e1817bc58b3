/*
 * Runs the /bclone commands as players of different permission levels and compares the exact
 * feedback lines. The progress subcommands grant, check, list, revoke and reset link IDs in the
 * saved progression data. Invalid IDs and players below level 2 are refused. Cleanup removes the
 * placed clones and reports how many it removed.
 */
package com.ralvivel.secretbasetrainer.command;

import static org.junit.jupiter.api.Assertions.*;

import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.progression.CloneLinkProgressSavedData;

import java.util.List;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

class BattleCloneCommandsTest {

    @Test
    void progressCommandsGrantCheckListRevokeAndReset() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 op = host.join("Oak", 2);
        host.join("Gary", 0);

        assertEquals(List.of("Granted link ID gym_1 to Gary."), host.command(op, "/bclone progress grant Gary gym_1"));
        // Granting an ID the player already has does not fail; it reports that the ID is already
        // held.
        assertEquals(List.of("Gary already has link ID gym_1."), host.command(op, "/bclone progress grant Gary gym_1"));
        host.command(op, "/bclone progress grant Gary gym_2");
        assertEquals(List.of("Gary has defeated link ID gym_2."), host.command(op, "/bclone progress check Gary gym_2"));
        // The list shows the IDs in the order they were granted: gym_1, then gym_2.
        assertEquals(List.of("Gary has defeated: gym_1, gym_2"), host.command(op, "/bclone progress list Gary"));
        assertEquals(List.of("Revoked link ID gym_1 from Gary."), host.command(op, "/bclone progress revoke Gary gym_1"));
        assertEquals(List.of("Gary has not defeated link ID gym_1."), host.command(op, "/bclone progress check Gary gym_1"));
        // Only gym_2 is left after gym_1 is revoked, so reset reports 1 cleared ID.
        assertEquals(List.of("Cleared 1 link IDs for Gary."), host.command(op, "/bclone progress reset Gary"));
        assertEquals(List.of("Gary has not defeated any linked clones."), host.command(op, "/bclone progress list Gary"));
    }

    @Test
    void anInvalidLinkIdAndPlayersBelowLevelTwoAreRefused() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 op = host.join("Oak", 2);
        class_3222 player = host.join("Gary", 1);

        // "+++" is refused as a link ID, with a single line of feedback.
        assertEquals(List.of("Invalid link ID."), host.command(op, "/bclone progress grant Gary +++"));
        // The level-1 player gets some reply, but no ID is recorded for Gary, who is that player.
        assertFalse(host.command(player, "/bclone progress grant Gary gym_1").isEmpty());
        assertTrue(CloneLinkProgressSavedData.get(host.server()).getDefeatedLinkIds(player.method_5667()).isEmpty());
    }

    @Test
    void cleanupRemovesEveryClone() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 op = TestWorld.trainer(host, "Oak", 2, 10, "eevee");
        TestWorld.place(host, op, TestWorld.cloneItem());
        TestWorld.place(host, op, TestWorld.cloneItem());

        // The two clones placed above are the ones counted.
        assertEquals(List.of("Removed 2 battle clones."), host.command(op, "/bclone cleanup"));
        // A player added with join rather than trainer is expected to get null from place.
        assertNull(TestWorld.place(host, host.join("Nobody", 0), TestWorld.cloneItem()));
    }
}
