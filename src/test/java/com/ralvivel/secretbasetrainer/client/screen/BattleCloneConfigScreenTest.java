/*
 * Checks the owner's configuration screen for a placed clone and what other players cannot do with
 * the clone. Before each test the owner opens the screen. One test sets every kind of field across
 * the General, Battle and Extras tabs and saves. It then checks the clone's getters and the clones
 * JSON file, and checks that a stranger's interaction opens nothing. The other test shows that the
 * owner can test-battle a clone with an unmet link requirement and can remove it. The same battle
 * and remove packets from a stranger change nothing.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.OpenCloneConfigPacket;
import com.ralvivel.secretbasetrainer.network.OwnerBattlePacket;
import com.ralvivel.secretbasetrainer.network.RemoveClonePacket;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class BattleCloneConfigScreenTest {

    /**
     * The setup method rebuilds these fields before every test, so neither test sees the other's
     * clone or players.
     */
    private Host host;
    private class_3222 owner;
    private class_3222 stranger;
    private BattleCloneEntity clone;

    /** The owner places a clone, empties their hand and interacts with it; a stranger is online too. */
    @BeforeEach
    void theOwnerOpensTheConfigScreen() throws Exception {
        host = TestWorld.fresh();
        owner = TestWorld.trainer(host, "Ash", 0, 20, "pikachu");
        stranger = TestWorld.trainer(host, "Gary", 0, 20, "eevee");
        clone = TestWorld.place(host, owner, TestWorld.cloneItem());
        owner.method_6122(class_1268.field_5808, class_1799.field_8037);
        host.useEntity(owner, clone, class_1268.field_5808);
    }

    @Test
    void theOwnerSetsTheCloneUpInItsScreenAndAStrangerGetsNoScreen() throws Exception {
        assertInstanceOf(BattleCloneConfigScreen.class, Ui.screen());
        // Save starts inactive, and Ui.press refuses inactive buttons, so the edits below must
        // enable it before it is pressed.
        assertFalse(Ui.widget("Save", 0).field_22763);
        Ui.type("Name", "Gym Ash");
        Ui.type("Link ID", "gym");
        Ui.press("Doubles");
        // The difficulty button shows the current setting and moves it on by one: pressing "AI:
        // Medium" leaves the clone at "Hard".
        Ui.press("AI: Medium");
        // This "Battle" is the tab, the first of two buttons with that label.
        Ui.press("Battle");
        // Toggle labels show the current state: pressing "Limit Level: OFF" turns the forced
        // level-50 rule on.
        Ui.press("Limit Level: OFF");
        Ui.type("Level", "40");
        Ui.type("Cooldown", "15");
        Ui.press("Monotype: OFF");
        Ui.press("Extras");
        Ui.press("Random Saved Team: OFF");
        // Ui finds only visible widgets, so the General tab must be shown again before the Name
        // field can be read back.
        Ui.press("General");
        assertEquals("Gym Ash", Ui.text("Name"));
        Ui.press("Save");

        assertTrue(clone.isConfigured());
        assertEquals("Gym Ash", clone.getCloneCustomName());
        assertEquals("gym", clone.getLinkId());
        assertEquals(BattleFormat.GEN_9_DOUBLES.name(), clone.getBattleFormat());
        assertEquals("Hard", clone.getAIDifficulty());
        assertTrue(clone.isLevel50Forced());
        assertEquals(40, clone.getLevelLimit());
        assertEquals(15, clone.getBattleCooldownMinutes());
        assertTrue(clone.isMonotype());
        assertTrue(clone.isRandomSavedTeamsOnChallenge());
        // Saving also writes the configuration to the clones JSON file under the config folder.
        assertTrue(Files.readString(Path.of("config", "cobblemon_secret_base_trainer", "battle_clones.json")).contains("Gym Ash"));
        Ui.press("Close");
        assertNull(Ui.screen());

        host.useEntity(stranger, clone, class_1268.field_5808);
        // A stranger's interaction must not send the configuration screen packet to that stranger.
        assertTrue(host.sentTo(stranger, OpenCloneConfigPacket.class).isEmpty());
    }

    @Test
    void theOwnerTestBattlesPastLinkRequirementsAndRemovesTheCloneWhichAStrangerCannot() throws Exception {
        // The link ID named here is one the owner has never defeated, yet the owner's test battle
        // below still starts.
        Ui.type("Required Defeats", "elite_four");
        Ui.press("Singles");
        Ui.press("Save");

        // Both packets come from the stranger: the next two assertions expect neither a battle for
        // the stranger nor a removed clone.
        TestWorld.sendAs(host, stranger, new OwnerBattlePacket(clone.method_5628()));
        TestWorld.sendAs(host, stranger, new RemoveClonePacket(clone.method_5628()));
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(stranger));
        assertSame(clone, host.world().method_8469(clone.method_5628()));

        Ui.press("Battle", 1); // the action button; the first "Battle" is the tab
        assertNull(Ui.screen());
        var battle = BattleRegistry.getBattleByParticipatingPlayer(owner);
        assertNotNull(battle);
        // The owner's battle is ended before the screen is opened again for removal.
        battle.end();

        host.useEntity(owner, clone, class_1268.field_5808);
        Ui.press("Remove");
        assertNull(Ui.screen());
        // After Remove, the world no longer finds an entity under the clone's id.
        assertNull(host.world().method_8469(clone.method_5628()));
    }
}
