/*
 * Drives clone packets through the network helper on a fresh test world and checks what each one
 * changes on the server. A configuration from the owner is applied, while the same packet sent as
 * another player is ignored. A team request is answered to the owner with a TeamInfoPacket, and a
 * start packet opens a battle for the challenger. A remove packet takes the clone out of the world
 * and out of the clones JSON file. Each test places and configures a clone before sending the
 * packet under test.
 */
package com.ralvivel.secretbasetrainer.fabric.network;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.BattleConfigPacket;
import com.ralvivel.secretbasetrainer.network.RemoveClonePacket;
import com.ralvivel.secretbasetrainer.network.RequestTeamPacket;
import com.ralvivel.secretbasetrainer.network.StartCloneBattlePacket;
import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

class FabricNetworkHandlerTest {

    /**
     * Builds a configuration packet for the clone in which only the level limit varies; every
     * other field is fixed to singles format, "normal" difficulty, false flags, empty strings and
     * empty lists, so the tests can compare the limit alone.
     */
    private static BattleConfigPacket config(BattleCloneEntity clone, int levelLimit) {
        return new BattleConfigPacket(clone.method_5628(), clone.method_5667(), BattleFormat.GEN_9_SINGLES, false, false,
            false, false, false, "", levelLimit, "normal", 0, false, false, 6, false, "", "", 0, false, false, false,
            List.of(), false, List.of(), false, false, false, List.of(), List.of(), List.of(), List.of(), "", "", List.of(),
            "", false, 8, false, 8);
    }

    @Test
    void theOwnersConfigurationIsAppliedAndAStrangersIsIgnored() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 owner = TestWorld.trainer(host, "Ash", 0, 20, "pikachu");
        class_3222 stranger = host.join("Gary", 0);
        BattleCloneEntity clone = TestWorld.place(host, owner, TestWorld.cloneItem());

        // The packet is applied as the owner's, shown by the clone turning configured with a limit
        // of 35.
        NetworkHelper.sendToServer(config(clone, 35));
        assertTrue(clone.isConfigured());
        assertEquals(35, clone.getLevelLimit());

        // The same packet with 99, sent as a different player, must leave the limit at 35.
        TestWorld.sendAs(host, stranger, config(clone, 99));
        assertEquals(35, clone.getLevelLimit());
    }

    @Test
    void aTeamRequestIsAnsweredAndAChallengeStartsABattle() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 owner = TestWorld.trainer(host, "Ash", 0, 20, "pikachu", "charmander");
        class_3222 challenger = TestWorld.trainer(host, "Gary", 0, 20, "eevee");
        BattleCloneEntity clone = TestWorld.place(host, owner, TestWorld.cloneItem());
        // The clone is configured with a limit of 100 before the requests below are sent.
        NetworkHelper.sendToServer(config(clone, 100));

        NetworkHelper.sendToServer(new RequestTeamPacket(clone.method_5628()));
        // The answer goes back to the owner, its summaries keep party order (Pikachu, then
        // Charmander) with capitalised species names, and the first one's primary type is compared
        // case-insensitively.
        List<TeamInfoPacket.PokemonSummary> team = host.sentTo(owner, TeamInfoPacket.class).get(0).team();
        assertEquals(List.of("Pikachu", "Charmander"), team.stream().map(TeamInfoPacket.PokemonSummary::species).toList());
        assertEquals("electric", team.get(0).primaryType().toLowerCase());

        // The challenge is sent as the challenger; afterwards the registry finds a battle for that
        // player and the clone reports being in battle.
        TestWorld.sendAs(host, challenger, new StartCloneBattlePacket(clone.method_5628()));
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(challenger));
        assertTrue(clone.isInBattle());
    }

    @Test
    void removingACloneDropsItAndItsFileEntry() throws Exception {
        Host host = TestWorld.fresh();
        BattleCloneEntity clone = TestWorld.place(host, TestWorld.trainer(host, "Ash", 0, 20, "pikachu"), TestWorld.cloneItem());
        NetworkHelper.sendToServer(config(clone, 100));
        // The clones file is resolved against the working directory; the clone's UUID appears in
        // it once the configuration has been sent.
        Path file = Path.of("config", "cobblemon_secret_base_trainer", "battle_clones.json");
        assertTrue(Files.readString(file).contains(clone.method_5667().toString()));

        NetworkHelper.sendToServer(new RemoveClonePacket(clone.method_5628()));

        // After removal the world no longer resolves the clone's id and the file no longer holds
        // its UUID, so both the entity and its saved entry are gone.
        assertNull(host.world().method_8469(clone.method_5628()));
        assertFalse(Files.readString(file).contains(clone.method_5667().toString()));
    }
}
