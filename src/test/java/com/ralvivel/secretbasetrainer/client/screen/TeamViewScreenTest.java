/*
 * Follows a clone team from the team view into the saved-teams file, into a clone's random and
 * rematch pools, and onto a second clone. The owner saves the first clone's team as "Kanto", and
 * pool buttons add it to both pools. The test loads it onto a clone placed from a one-member
 * party, deletes it from the load screen, and restarts the host. The pool names must survive the
 * restart.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.client.SavedTeamsManager;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

class TeamViewScreenTest {

    private static final Path SAVED_TEAMS = Path.of("config", "cobblemon-secret-base-trainer", "saved_teams.json");

    @Test
    void theOwnerSavesACloneTeamPoolsItAndLoadsItOntoAnotherClone() throws Exception {
        Host host = TestWorld.fresh();
        // Teams saved by earlier runs are deleted first. The pool button label below expects
        // counts of 0, and the click coordinates expect exactly one saved team.
        SavedTeamsManager.getSavedTeams().forEach(team -> SavedTeamsManager.deleteTeam(team.name));
        class_3222 owner = TestWorld.trainer(host, "Ash", 0, 20, "pikachu", "charmander");
        BattleCloneEntity kanto = TestWorld.place(host, owner, TestWorld.cloneItem());
        // The second party slot is cleared after the first clone is placed, so the second clone
        // starts from Pikachu alone.
        Cobblemon.INSTANCE.getStorage().getParty(owner).set(1, null);
        BattleCloneEntity other = TestWorld.place(host, owner, TestWorld.cloneItem());
        owner.method_6122(class_1268.field_5808, class_1799.field_8037);

        host.useEntity(owner, kanto, class_1268.field_5808);
        Ui.press("View Team");
        assertInstanceOf(TeamViewScreen.class, Ui.screen());
        assertTrue(Ui.drawn().contains("Charmander"));
        // The first Save asks for a team name, and the second one writes the team.
        Ui.press("Save");
        Ui.type("Team Name", "Kanto");
        Ui.press("Save");
        String saved = Files.readString(SAVED_TEAMS);
        // The file must hold the team name, the stored Pokémon JSON and the species.
        assertTrue(saved.contains("\"Kanto\"") && saved.contains("pokemonJson") && saved.contains("charmander"), saved);
        Ui.press("Close");

        Ui.press("Extras");
        // The label reads 0 random and 0 rematch pool teams; "All" and "Rematch All" add Kanto to
        // both pools.
        Ui.press("Manage Team Pool (0 | R 0)");
        Ui.press("All");
        Ui.press("Rematch All");
        Ui.press("Done");
        Ui.press("Random Saved Team: OFF");
        Ui.press("General");
        Ui.press("Singles");
        Ui.press("Save");
        assertEquals(List.of("Kanto"), kanto.getRandomSavedTeamPoolNames());
        assertEquals(List.of("Kanto"), kanto.getRematchSavedTeamPoolNames());
        Ui.press("Close");

        host.useEntity(owner, other, class_1268.field_5808);
        Ui.press("View Team");
        Ui.press("Load");
        assertInstanceOf(LoadTeamScreen.class, Ui.screen());
        // With one saved team the list panel lies at (83, 70) in the 427x240 window: its row spans
        // y 100-129 and the row's drawn delete button x 317-332, y 108-123.
        Ui.click(150, 110);
        // Loading puts the whole Kanto team onto the second clone, Charmander included, and
        // returns to the team view.
        assertEquals(List.of("Pikachu", "Charmander"), other.getClonedTeam().stream().map(p -> p.getSpecies().getName()).toList());
        assertInstanceOf(TeamViewScreen.class, Ui.screen());
        assertTrue(Ui.drawn().contains("Charmander"));

        Ui.press("Load");
        // The point (318, 122) lies inside the row's delete button, which spans x 317-332 and y
        // 108-123.
        Ui.click(318, 122);
        assertFalse(Files.readString(SAVED_TEAMS).contains("Kanto"));
        assertTrue(Ui.drawn().contains("No saved teams found"));

        host.stop();
        BattleCloneEntity loaded = (BattleCloneEntity) Host.start().world().method_14190(kanto.method_5667());
        // The pool names are still on the reloaded clone after a restart, even though the Kanto
        // team was deleted from the file.
        assertEquals(List.of("Kanto"), loaded.getRandomSavedTeamPoolNames());
        assertEquals(List.of("Kanto"), loaded.getRematchSavedTeamPoolNames());
    }
}
