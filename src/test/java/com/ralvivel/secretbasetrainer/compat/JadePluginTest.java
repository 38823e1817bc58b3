/*
 * Checks the tooltip shown when looking at a clone, before and after configuration. The tooltip
 * lines are compared as an exact list, so their order matters.
 */
package com.ralvivel.secretbasetrainer.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.util.List;

import org.junit.jupiter.api.Test;
import standin.Host;

class JadePluginTest {

    @Test
    void lookingAtACloneShowsItsRulesAndRecord() throws Exception {
        Host host = TestWorld.fresh();
        BattleCloneEntity clone = TestWorld.place(host, TestWorld.trainer(host, "Ash", 0, 20, "pikachu"), TestWorld.cloneItem());
        assertEquals(List.of("Not configured"), Host.JADE.tooltipFor(clone).strings());

        // Among the many arguments are the rules name "Gym", level cap 50, difficulty "hard" and
        // team size 3; the tooltip shows these values.
        clone.configure(BattleFormat.GEN_9_DOUBLES, true, true, false, true, false, "Gym", 50, "hard", false, true, 3,
            false, "", "", 0, false, false, false, List.of(), false, List.of(), false, false, false, "", "", List.of(),
            "", false, 8, false, 8);
        clone.setBattleCooldownMinutes(15);
        clone.incrementWins();

        // The lowercase "hard" is shown as "Hard", and the single win gives "1W / 0L".
        assertEquals(List.of("Format: Doubles", "Rules: Gym", "AI: Hard", "Level Cap: 50", "Team Size: 3",
            "Restrictions: Monotype No Bag", "Record: 1W / 0L", "Cooldown: 15 min"), Host.JADE.tooltipFor(clone).strings());
    }
}
