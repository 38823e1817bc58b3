/*
 * Walks a challenger through the screen a co-op clone opens for them. The challenger joins and
 * leaves the co-op queue, views the clone's team from that screen, closes it, then starts a battle
 * on a second visit. Each step presses buttons through Ui and then checks the open screen and
 * server state: the matchmaking queue and the battle registry.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.battle.CloneCoopMatchmaking;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

class BattleCloneChallengeScreenTest {

    @Test
    void aChallengerOfACoopCloneQueuesLeavesViewsTheTeamAndBattles() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 challenger = TestWorld.trainer(host, "Misty", 0, 20, "squirtle", "eevee");
        BattleCloneEntity clone = TestWorld.place(host, TestWorld.trainer(host, "Ash", 0, 20, "pikachu", "charmander"), TestWorld.cloneItem());
        // The clone is set to doubles, which the screen reports as "Format: Doubles".
        TestWorld.configure(clone, BattleFormat.GEN_9_DOUBLES, 100, true, "", List.of());

        host.useEntity(challenger, clone, class_1268.field_5808);
        assertInstanceOf(BattleCloneChallengeScreen.class, Ui.screen());
        assertTrue(Ui.drawn().contains("Format: Doubles"));
        Ui.press("Join Co-op");
        assertTrue(CloneCoopMatchmaking.isQueuedForClone(challenger, clone));
        assertTrue(Ui.drawn().contains("Waiting for a co-op partner..."));
        // While the challenger is queued, View Team is shown but inactive, so Ui.press would fail
        // on it until the queue is left.
        assertFalse(Ui.widget("View Team", 0).field_22763);
        Ui.press("Leave Queue");
        assertFalse(CloneCoopMatchmaking.isQueuedForClone(challenger, clone));

        // Once the queue is left, View Team opens the clone's team, not the challenger's:
        // Charmander appears only in the clone's party.
        Ui.press("View Team");
        assertInstanceOf(TeamViewScreen.class, Ui.screen());
        assertTrue(Ui.drawn().contains("Charmander"));
        Ui.screen().method_25419();
        assertInstanceOf(BattleCloneChallengeScreen.class, Ui.screen());
        Ui.press("Close");
        assertNull(Ui.screen());

        // Close shut the screen, so a new interaction reopens it; Battle then closes it and puts
        // the challenger into a registered battle.
        host.useEntity(challenger, clone, class_1268.field_5808);
        Ui.press("Battle");
        assertNull(Ui.screen());
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(challenger));
    }
}
