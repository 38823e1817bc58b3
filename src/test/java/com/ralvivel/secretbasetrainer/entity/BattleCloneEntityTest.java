package com.ralvivel.secretbasetrainer.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueOption;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.util.List;

import net.minecraft.class_1802;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

class BattleCloneEntityTest {

    @Test
    void configureKeepsWhatItsClampsAndNormalisingSay() throws Exception {
        Host host = TestWorld.fresh();
        BattleCloneEntity clone = TestWorld.place(host, TestWorld.trainer(host, "Misty", 0, 20, "squirtle"), TestWorld.cloneItem());

        clone.configure(BattleFormat.GEN_9_SINGLES, false, false, false, false, false, "", 50, "hard", false, false, 6,
            false, "", "", 0, false, false, true, List.of(0, 9, 0), false, List.of(), false, false, true, "",
            " Gym Leader! ", List.of("gym_leader", "Elite Four"), "", true, 100, true, 0);

        assertEquals(BattleFormat.GEN_9_DOUBLES.name(), clone.getBattleFormat());
        assertFalse(clone.isLineOfSightBattleEnabled());
        assertEquals(32, clone.getLineOfSightBattleRange());
        assertEquals(1, clone.getRandomWalkingRadius());
        assertEquals("gym_leader", clone.getLinkId());
        assertEquals(List.of("elite_four"), clone.getRequiredDefeatLinkIds());
        assertTrue(clone.isConfigured());
    }

    @Test
    void savedDataReadIntoANewCloneKeepsConfigurationTeamRecordDialoguesAndRewards() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 owner = TestWorld.trainer(host, "Erika", 0, 33, "bulbasaur", "pikachu");
        BattleCloneEntity clone = TestWorld.place(host, owner, TestWorld.cloneItem());
        TestWorld.configure(clone, BattleFormat.GEN_9_SINGLES, 40, false, "garden", List.of());
        clone.incrementWins();
        clone.incrementLosses();
        clone.incrementLosses();
        clone.setDialogueConfiguration(List.of(new CloneDialogueEntry("Welcome!",
            List.of(new CloneDialogueOption("Fight", "", true, 0)), true)), false);
        clone.getRewardInventory().method_5447(0, new class_1799(class_1802.field_8477, 3));
        clone.setRewardWinCommand("give %player% diamond");

        class_2487 nbt = new class_2487();
        clone.writeCustomData(nbt);
        BattleCloneEntity loaded = new BattleCloneEntity(ModContent.BATTLE_CLONE_ENTITY.get(), host.world());
        loaded.method_5749(class_2522.method_10718(nbt.toString()));

        assertEquals(owner.method_5667(), loaded.getOwnerUUID());
        assertEquals(40, loaded.getLevelLimit());
        assertEquals("garden", loaded.getLinkId());
        assertEquals(List.of("bulbasaur", "pikachu"),
            loaded.getClonedTeam().stream().map(p -> p.getSpecies().getName().toLowerCase()).toList());
        assertEquals(33, loaded.getClonedTeam().get(0).getLevel());
        assertEquals(1, loaded.getWins());
        assertEquals(2, loaded.getLosses());
        assertEquals(clone.getDialogueEntries(), loaded.getDialogueEntries());
        assertEquals(3, loaded.getRewardInventory().method_5438(0).method_7947());
        assertEquals("give %player% diamond", loaded.getRewardWinCommand());
    }
}
