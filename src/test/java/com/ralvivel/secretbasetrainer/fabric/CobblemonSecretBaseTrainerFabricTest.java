/*
 * Runs the mod inside a test host and checks what it sets up and how its state lasts. The checks
 * cover the config folders and files, the registered entity types, the creative-tab item, the
 * rewards menu and the cleanup command. They also cover the network payloads registered in each
 * direction and the client, Jade and ModMenu entrypoints. A second test restarts the host to show
 * that a configured clone keeps its record. A third shows clone battles scaling XP, shielding the
 * clone's held items, dropping no loot, ending when stuck and removing sent-out Pokémon when the
 * host stops.
 */
package com.ralvivel.secretbasetrainer.fabric;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.config.ServerConfig;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import org.junit.jupiter.api.Test;
import standin.Host;

class CobblemonSecretBaseTrainerFabricTest {

    @Test
    void theHostLoadsTheModWithItsFilesContentCommandAndPayloads() throws Exception {
        Host host = TestWorld.fresh();

        Path modDir = Path.of("config", "cobblemon_secret_base_trainer");
        assertTrue(Files.isDirectory(modDir.resolve("music")));
        assertTrue(Files.isDirectory(modDir.resolve("skins")));
        assertTrue(Files.exists(modDir.resolve("battle_clones.json")));
        assertTrue(Files.exists(Path.of("config", "cobblemon_secret_base_trainer-server.json")));
        // Both entity types are looked up in the registry by their namespaced ids.
        assertSame(ModContent.BATTLE_CLONE_ENTITY.get(),
            class_7923.field_41177.method_10223(class_2960.method_60655("cobblemon_secret_base_trainer", "battle_clone")));
        assertNotNull(class_7923.field_41177.method_10223(class_2960.method_60655("cobblemon_secret_base_trainer", "walking_battle_clone")));
        assertTrue(ItemGroupEvents.buildEntries(class_7706.field_41060).contains(ModContent.BATTLE_CLONE_ITEM.get()));
        assertNotNull(ModContent.BATTLE_CLONE_REWARDS_MENU.get());
        // With no clones in the world, cleanup reports zero.
        assertEquals(List.of("Removed 0 battle clones."), host.command(host.join("Oak", 2), "/bclone cleanup"));

        int c2s = 0;
        int s2c = 0;
        // Lists the compiled classes in the network package next to where ModContent was loaded
        // from. This needs those classes to sit in a directory, not inside a jar.
        try (var files = Files.list(Path.of(ModContent.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("com/ralvivel/secretbasetrainer/network"))) {
            for (Path file : files.filter(f -> f.getFileName().toString().endsWith("Packet.class")).toList()) {
                // Each class whose name ends in Packet must have a public TYPE field. getField
                // throws if it is missing, and id.get(null) reads it as a static.
                Class<?> type = Class.forName("com.ralvivel.secretbasetrainer.network." + file.getFileName().toString().replace(".class", ""));
                Field id = type.getField("TYPE");
                // A payload type registered in both directions counts once in each total.
                c2s += PayloadTypeRegistry.playC2S().isRegistered((class_8710.class_9154<?>) id.get(null)) ? 1 : 0;
                s2c += PayloadTypeRegistry.playS2C().isRegistered((class_8710.class_9154<?>) id.get(null)) ? 1 : 0;
            }
        }
        // 18 types are registered from client to server and 11 from server to client.
        assertEquals(18, c2s);
        assertEquals(11, s2c);

        // The client entry point and the Jade and ModMenu entrypoints.
        assertNotNull(EntityRendererRegistry.get(ModContent.BATTLE_CLONE_ENTITY.get()));
        assertNotNull(EntityRendererRegistry.get(ModContent.WALKING_BATTLE_CLONE_ENTITY.get()));
        assertFalse(class_310.method_1551().method_1520().providers().isEmpty());
        assertFalse(Host.JADE.providersFor(new BattleCloneEntity(ModContent.BATTLE_CLONE_ENTITY.get(), host.world())).isEmpty());
        // Exactly one ModMenu entrypoint is declared.
        assertEquals(1, Host.entrypoints("modmenu").size());
    }

    @Test
    void aConfiguredCloneWithARecordSurvivesARestart() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 owner = TestWorld.trainer(host, "Ash", 0, 25, "pikachu");
        BattleCloneEntity clone = TestWorld.place(host, owner, TestWorld.cloneItem());
        TestWorld.configure(clone, BattleFormat.GEN_9_SINGLES, 30, false, "route_1", List.of());
        clone.incrementWins();

        host.stop();
        host = Host.start();

        BattleCloneEntity loaded = (BattleCloneEntity) host.world().method_14190(clone.method_5667());
        // The clone is read back as a new object, not the one held before the stop.
        assertNotSame(clone, loaded);
        assertEquals(owner.method_5667(), loaded.getOwnerUUID());
        assertEquals(30, loaded.getLevelLimit());
        assertEquals("route_1", loaded.getLinkId());
        assertEquals(1, loaded.getWins());
        assertEquals(1, loaded.getClonedTeam().size());
        // The clone keeps its exact position across the restart.
        assertEquals(clone.method_19538(), loaded.method_19538());
    }

    @Test
    void cloneBattlesScaleXpKeepTheClonesItemsDropNoLootEndWhenStuckAndLeaveNoPokemonAtStop() throws Exception {
        Host host = TestWorld.fresh();
        BattleCloneEntity clone = TestWorld.place(host, TestWorld.trainer(host, "Brock", 0, 30, "squirtle"), TestWorld.cloneItem());
        clone.getClonedTeam().get(0).swapHeldItem(new class_1799(class_1802.field_8477), false, false);
        TestWorld.configure(clone, BattleFormat.GEN_9_SINGLES, 100, false, "", List.of());
        class_3222 gary = TestWorld.trainer(host, "Gary", 0, 20, "pikachu");
        // The multiplier lives on the shared config instance, so finally puts it back to 1.0 even
        // if an assertion fails.
        ServerConfig.get().setCloneBattleXpMultiplier(0.5);
        try {
            host.useEntity(gary, clone, class_1268.field_5808);
            PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(gary);
            Pokemon pikachu = Cobblemon.INSTANCE.getStorage().getParty(gary).get(0);
            Pokemon squirtle = battle.getSide2().getActors().get(0).getPokemonList().get(0).getEffectedPokemon();

            // 100 XP at a multiplier of 0.5 adds 50.
            assertEquals(50, pikachu.addExperience(100));
            // The clone's Pokémon keeps its item when the last flag is true.
            squirtle.swapHeldItem(class_1799.field_8037, false, true);
            assertSame(class_1802.field_8477, squirtle.heldItem().method_7909());
            assertFalse(squirtle.getEntity().dropLoot());
            // Fainting clears the battle copy's item, while the clone's stored team still holds
            // it, so the battle uses a copy.
            squirtle.setCurrentHealth(0);
            assertTrue(squirtle.heldItem().method_7960());
            assertSame(class_1802.field_8477, clone.getClonedTeam().get(0).heldItem().method_7909());

            // The timer's clock is the wall clock: its last turn change is put past the longest timeout instead of waited for.
            host.tick(100);
            // 3_601_000 ms is 3601 seconds.
            CobblemonSecretBaseTrainerFabric.getBattleTimer(battle.getBattleId()).lastTurnChangeTime -= 3_601_000;
            host.tick(100);
            assertTrue(battle.isEnded());
            // The player's last message is the stuck-battle notice.
            assertEquals("§c⚠ Battle ended - the battle got stuck (likely an AI error). No penalty.",
                gary.getReceivedMessages().get(gary.getReceivedMessages().size() - 1).getString());
            // The full 100 XP applies again once the battle has ended.
            assertEquals(100, pikachu.addExperience(100), "the ended battle's XP scaling is released");
            assertNull(CobblemonSecretBaseTrainer.getBattleCloneForBattle(battle.getBattleId()));
        } finally {
            ServerConfig.get().setCloneBattleXpMultiplier(1.0);
        }

        host.useEntity(gary, clone, class_1268.field_5808);
        var sentOut = Cobblemon.INSTANCE.getStorage().getParty(gary).get(0).getEntity();
        // A new battle sends out Gary's first Pokémon, and the stop must remove it.
        assertFalse(sentOut.method_31481());
        host.stop();
        assertTrue(sentOut.method_31481());
    }
}
