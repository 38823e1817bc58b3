/*
 * Covers the dialogue a clone shows before a battle, from the owner's editor to a challenger's
 * runtime screen. An operator owner writes two lines. The second line has three answers: one runs
 * a command, one starts a battle and one leaves. The test compares the stored entries and then
 * plays the dialogue as a new challenger. A second test sends the dialogue packet as a
 * non-operator owner and expects the command to be stored empty while the answer text stays.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueOption;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.DialogueConfigPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import com.ralvivel.secretbasetrainer.progression.CloneLinkProgressSavedData;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

class BattleCloneDialogueRuntimeScreenTest {

    @Test
    void theOwnerWritesADialogueAndAChallengerStepsThroughItsAnswers() throws Exception {
        Host host = TestWorld.fresh();
        // The owner joins at permission level 2. The second test's owner joins at 0, and that
        // owner's command is dropped.
        class_3222 owner = TestWorld.trainer(host, "Brock", 2, 20, "bulbasaur");
        BattleCloneEntity clone = TestWorld.place(host, owner, TestWorld.cloneItem());
        owner.method_6122(class_1268.field_5808, class_1799.field_8037);
        host.useEntity(owner, clone, class_1268.field_5808);
        // A format is chosen and saved first, as in the configuration screen test, before the
        // Dialogues button is used.
        Ui.press("Singles");
        Ui.press("Save");

        Ui.press("Dialogues");
        assertInstanceOf(BattleCloneDialogueEditorScreen.class, Ui.screen());
        Ui.type("Dialogue line", "Welcome, challenger!");
        // An unlabelled button is pressed while the first line is edited. In the saved entries
        // only that first line carries true in its last field.
        Ui.press("");
        Ui.press("Add Line");
        Ui.type("Dialogue line", "Ready?");
        Ui.type("Answer 1", "Prize");
        Ui.type("Command 1", "/bclone progress grant %player% gym");
        // The counter button moves on by one each press: "0" becomes "1", and pressing "1" gives
        // the 2 stored with the Prize answer.
        Ui.press("0");
        Ui.press("1");
        Ui.type("Answer 2", "Fight!");
        // The second OFF toggle is switched, and only the "Fight!" option is stored with true in
        // that place.
        Ui.press("OFF", 1);
        Ui.type("Answer 3", "Bye");
        Ui.press("Save");
        assertEquals(List.of(new CloneDialogueEntry("Welcome, challenger!", List.of(), true),
            new CloneDialogueEntry("Ready?", List.of(new CloneDialogueOption("Prize", "/bclone progress grant %player% gym", false, 2),
                new CloneDialogueOption("Fight!", "", true, 0), new CloneDialogueOption("Bye", "", false, 0)), false)),
            clone.getDialogueEntries());

        // Test lets the owner preview the dialogue in the runtime screen before any challenger
        // sees it.
        Ui.press("Test");
        assertInstanceOf(BattleCloneDialogueRuntimeScreen.class, Ui.screen());
        assertTrue(read(host).contains("Welcome, challenger!"));

        host.leave(owner);
        class_3222 challenger = TestWorld.trainer(host, "Misty", 0, 20, "squirtle");
        // The owner has left, so only the new challenger is online when the clone is used.
        host.useEntity(challenger, clone, class_1268.field_5808);
        assertTrue(read(host).contains("Welcome, challenger!"));
        Ui.press("Continue");
        assertTrue(read(host).contains("Ready?"));
        // The Prize command is run for the challenger, with %player% in place of the name, and
        // records the gym link ID; the dialogue stays on "Ready?".
        Ui.press("Prize");
        assertTrue(CloneLinkProgressSavedData.get(host.server()).hasDefeatedLinkId(challenger.method_5667(), "gym"));
        assertTrue(read(host).contains("Ready?"));
        Ui.press("Bye");
        assertNull(Ui.screen());

        // The second visit opens at "Ready?" rather than at the welcome line.
        host.useEntity(challenger, clone, class_1268.field_5808);
        assertTrue(read(host).contains("Ready?"));
        Ui.press("Fight!");
        assertNull(Ui.screen());
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(challenger));
    }

    @Test
    void aNonOperatorOwnersDialogueCommandsAreNotStored() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 owner = TestWorld.trainer(host, "Gary", 0, 20, "eevee");
        BattleCloneEntity clone = TestWorld.place(host, owner, TestWorld.cloneItem());

        // The packet is sent from the client, whose player here is the level-0 owner.
        NetworkHelper.sendToServer(new DialogueConfigPacket(clone.method_5628(), false, false, 1, false, 1, false, 1,
            List.of(new DialogueConfigPacket.DialogueEntryData("Hi!",
                List.of(new DialogueConfigPacket.DialogueOptionData("Op me", "op Gary", false, 0)), false))));

        assertEquals(List.of(new CloneDialogueEntry("Hi!", List.of(new CloneDialogueOption("Op me", "", false, 0)), false)),
            clone.getDialogueEntries());
    }

    /** The player waits for the line to be written out, then reads the screen. */
    private static String read(Host host) {
        // Forty ticks are run so a line written out over time is complete before the drawn text is
        // matched with contains().
        host.tick(40);
        return Ui.drawn();
    }
}
