/*
 * Checks that a clone's configuration is written to the clones JSON file under the clone's id. A
 * fresh entity with the same id can have that configuration applied to it. The test also reads an
 * older entry layout with one configSnbt string in place of configSnbtLines. Once the file has
 * been broken by hand, a later change to the clone must leave it untouched.
 */
package com.ralvivel.secretbasetrainer.config;

import static org.junit.jupiter.api.Assertions.*;

import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import standin.Host;

class BattleCloneConfigFileManagerTest {

    @Test
    void aConfiguredCloneIsWrittenToTheFileAndAppliedBackToAClone() throws Exception {
        Host host = TestWorld.fresh();
        BattleCloneEntity clone = TestWorld.place(host, TestWorld.trainer(host, "Lance", 0, 60, "garchomp"), TestWorld.cloneItem());
        TestWorld.configure(clone, BattleFormat.GEN_9_TRIPLES, 55, false, "dragon_den", List.of());

        String file = Files.readString(Path.of("config", "cobblemon_secret_base_trainer", "battle_clones.json"));
        // The file is keyed by the clone's id as a string, so finding that string shows an entry
        // was written.
        assertTrue(file.contains(clone.method_5667().toString()));

        BattleCloneEntity reloaded = new BattleCloneEntity(ModContent.BATTLE_CLONE_ENTITY.get(), host.world());
        // The new entity is given the clone's id, and applyStoredConfigIfPresent finds the stored
        // configuration through that id.
        reloaded.method_5826(clone.method_5667());
        assertTrue(BattleCloneConfigFileManager.applyStoredConfigIfPresent(reloaded));
        assertEquals(BattleFormat.GEN_9_TRIPLES.name(), reloaded.getBattleFormat());
        assertEquals(55, reloaded.getLevelLimit());
        assertEquals("dragon_den", reloaded.getLinkId());

        // An older file keeps each configuration in the single configSnbt string.
        Path path = Path.of("config", "cobblemon_secret_base_trainer", "battle_clones.json");
        JsonObject json = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
        JsonObject entry = json.getAsJsonObject("clones").getAsJsonObject(clone.method_5667().toString());
        // The older layout is built by removing the configSnbtLines array and storing its first
        // element as the configSnbt string.
        entry.addProperty("configSnbt", entry.remove("configSnbtLines").getAsJsonArray().get(0).getAsString());
        Files.writeString(path, json.toString());
        BattleCloneEntity legacy = new BattleCloneEntity(ModContent.BATTLE_CLONE_ENTITY.get(), host.world());
        legacy.method_5826(clone.method_5667());
        assertTrue(BattleCloneConfigFileManager.applyStoredConfigIfPresent(legacy));
        assertEquals(55, legacy.getLevelLimit());

        // A hand edit that breaks the file: changing a clone leaves the file as it is.
        Files.writeString(path, "{\"clones\": {");
        TestWorld.configure(clone, BattleFormat.GEN_9_SINGLES, 40, false, "", List.of());
        // The file still holds the broken text after the clone is reconfigured, so an unreadable
        // file is not replaced.
        assertEquals("{\"clones\": {", Files.readString(path));
    }
}
