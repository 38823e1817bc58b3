/*
 * Drives BattleCloneEntity in a test world. A clone is placed from a trainer's party and
 * configured through the long positional configure call. Its data is saved and read into a new
 * entity, and a player challenges it by using it. The tests then check the battle that starts, the
 * message for each refused challenge, the rewards and commands after a result, and engagement by
 * line of sight. In configure, the 14th argument is the clone's display name, the 15th its skin
 * and the 26th its music. The 27th is its link id and the 28th the link ids to beat first. The
 * last four are line of sight on, sight range, random walking on and walking radius.
 */
package com.ralvivel.secretbasetrainer.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueOption;
import com.ralvivel.secretbasetrainer.network.BattleMusicPacket;
import com.ralvivel.secretbasetrainer.network.OpenDialoguePacket;
import com.ralvivel.secretbasetrainer.progression.CloneLinkProgressSavedData;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1802;
import net.minecraft.class_1799;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2522;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import org.junit.jupiter.api.Test;
import standin.Host;

class BattleCloneEntityTest {

    @Test
    void configureKeepsWhatItsClampsAndNormalisingSay() throws Exception {
        Host host = TestWorld.fresh();
        BattleCloneEntity clone = TestWorld.place(host, TestWorld.trainer(host, "Misty", 0, 20, "squirtle"), TestWorld.cloneItem());

        // Line of sight is passed as true but comes back off. A range of 100 comes back as 32 and
        // a walking radius of 0 as 1. Singles is asked for but the getter reports doubles.
        clone.configure(BattleFormat.GEN_9_SINGLES, false, false, false, false, false, "", 50, "hard", false, false, 6,
            false, "", "", 0, false, false, true, List.of(0, 9, 0), false, List.of(), false, false, true, "",
            " Gym Leader! ", List.of("gym_leader", "Elite Four"), "", true, 100, true, 0);

        assertEquals(BattleFormat.GEN_9_DOUBLES.name(), clone.getBattleFormat());
        assertFalse(clone.isLineOfSightBattleEnabled());
        assertEquals(32, clone.getLineOfSightBattleRange());
        assertEquals(1, clone.getRandomWalkingRadius());
        // " Gym Leader! " is trimmed, lower-cased, the space turned into an underscore and the "!"
        // dropped.
        assertEquals("gym_leader", clone.getLinkId());
        // "Elite Four" becomes elite_four. gym_leader, the clone's own link id, is dropped from
        // its requirements.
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
        // Three items go into reward slot 0, so the reload can be checked for the stack count, not
        // just the item.
        clone.getRewardInventory().method_5447(0, new class_1799(class_1802.field_8477, 3));
        clone.setRewardWinCommand("give %player% diamond");

        class_2487 nbt = new class_2487();
        // The data is turned into text and parsed back before the new entity reads it, so the
        // check also covers the text form.
        clone.writeCustomData(nbt);
        BattleCloneEntity loaded = new BattleCloneEntity(ModContent.BATTLE_CLONE_ENTITY.get(), host.world());
        loaded.method_5749(class_2522.method_10718(nbt.toString()));

        assertEquals(owner.method_5667(), loaded.getOwnerUUID());
        assertEquals(40, loaded.getLevelLimit());
        assertEquals("garden", loaded.getLinkId());
        assertEquals(List.of("bulbasaur", "pikachu"),
            loaded.getClonedTeam().stream().map(p -> p.getSpecies().getName().toLowerCase()).toList());
        // The team keeps the level 33 the owner's Pokémon had when the clone was placed.
        assertEquals(33, loaded.getClonedTeam().get(0).getLevel());
        assertEquals(1, loaded.getWins());
        assertEquals(2, loaded.getLosses());
        assertEquals(clone.getDialogueEntries(), loaded.getDialogueEntries());
        assertEquals(3, loaded.getRewardInventory().method_5438(0).method_7947());
        assertEquals("give %player% diamond", loaded.getRewardWinCommand());
    }

    @Test
    void aChallengerStartsABattleAgainstTheClonesTeamOrARandomSavedTeam() throws Exception {
        Host host = TestWorld.fresh();
        BattleCloneEntity clone = TestWorld.place(host, TestWorld.trainer(host, "Brock", 0, 30, "squirtle", "eevee"), TestWorld.cloneItem());
        // The 17th argument is true here, which the assertions below tie to the no-Tera flag.
        // "hard" is the difficulty and the 26th argument the music track.
        clone.configure(BattleFormat.GEN_9_SINGLES, false, false, false, false, false, "", 100, "hard", false, false, 6,
            false, "", "", 0, true, false, false, List.of(), false, List.of(), false, false, false,
            "cobblemon_secret_base_trainer:music/boss", "", List.of(), "", false, 8, false, 8);
        class_3222 gary = TestWorld.trainer(host, "Gary", 0, 20, "pikachu");

        // Using the clone with the main hand starts the battle. The clone's team goes on side 2 in
        // party order, and the clone, difficulty and no-Tera flag are recorded under the battle
        // id.
        host.useEntity(gary, clone, class_1268.field_5808);

        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(gary);
        assertEquals(List.of("Squirtle", "Eevee"), species(battle.getSide2()));
        assertSame(clone, CobblemonSecretBaseTrainer.getBattleCloneForBattle(battle.getBattleId()));
        assertEquals("hard", CobblemonSecretBaseTrainer.getBattleDifficulty(battle.getBattleId()));
        assertTrue(CobblemonSecretBaseTrainer.isNoTeraBattle(battle.getBattleId()));
        // The challenger receives exactly one music packet, carrying the clone's track.
        assertEquals(List.of(new BattleMusicPacket(battle.getBattleId(), "cobblemon_secret_base_trainer:music/boss", false)),
            host.sentTo(gary, BattleMusicPacket.class));
        assertEquals("Battle started against Brock's Battle Clone!", lastMessage(gary));

        // The first battle is ended so that Gary can be challenged into a second one.
        battle.end();
        Pokemon mew = new Pokemon();
        mew.setSpecies(PokemonSpecies.INSTANCE.getByName("mew"));
        mew.setLevel(50);
        // A level 50 Mew is saved to JSON, and that JSON string is wrapped as the single element
        // of a JSON array to form one encoded team.
        String team = new Gson().toJson(List.of(mew.saveToJSON(class_5455.EMPTY, new JsonObject()).toString()));
        // The pool now holds one team, named Legends.
        clone.replaceSavedTeamPoolFromEncoded(List.of("Legends"), List.of(team));
        // The 24th argument is now true, and the opponent is drawn from the saved pool instead of
        // the clone's own team. With one team in the pool, that is Mew.
        clone.configure(BattleFormat.GEN_9_SINGLES, false, false, false, false, false, "", 100, "hard", false, false, 6,
            false, "", "", 0, false, false, false, List.of(), false, List.of(), false, true, false, "", "", List.of(), "",
            false, 8, false, 8);
        host.useEntity(gary, clone, class_1268.field_5808);
        assertEquals(List.of("Mew"), species(BattleRegistry.getBattleByParticipatingPlayer(gary).getSide2()));
    }

    @Test
    void eachChallengeRuleRefusesWithItsMessage() throws Exception {
        Host host = TestWorld.fresh();
        BattleCloneEntity clone = TestWorld.place(host, TestWorld.trainer(host, "Brock", 0, 30, "squirtle", "eevee"), TestWorld.cloneItem());
        class_3222 gary = TestWorld.trainer(host, "Gary", 0, 20, "pikachu", "squirtle");

        // Before any configure call, the clone refuses as unconfigured.
        assertEquals("This Battle Clone hasn't been configured yet!", refusal(host, gary, clone));
        rules(clone, BattleFormat.GEN_9_SINGLES);
        // The format is blanked after an otherwise valid configure, so only the format check can
        // refuse.
        clone.setBattleFormat("");
        assertEquals("This clone has no battle format set.", refusal(host, gary, clone));
        // Gary's Pokémon are level 20, above the limit of 10.
        rules(clone, BattleFormat.GEN_9_SINGLES, "level");
        assertEquals("All Pokémon must be Level 10 or below!", refusal(host, gary, clone));
        // Gary brings two Pokémon against a team-size limit of 1.
        rules(clone, BattleFormat.GEN_9_SINGLES, "teamSize");
        assertEquals("You can only use up to 1 Pokémon to battle this clone!", refusal(host, gary, clone));
        // Pikachu and Squirtle share no type.
        rules(clone, BattleFormat.GEN_9_SINGLES, "monotype");
        assertEquals("This battle requires a monotype team!", refusal(host, gary, clone));
        // Charizard and Gyarados share only their second type, Flying.
        party(gary, 0).setSpecies(PokemonSpecies.INSTANCE.getByName("charizard"));
        party(gary, 1).setSpecies(PokemonSpecies.INSTANCE.getByName("gyarados"));
        // The battle starts, so sharing only a second type is enough for the monotype rule. The
        // last message is the failure text if it doesn't start.
        host.useEntity(gary, clone, class_1268.field_5808);
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(gary), lastMessage(gary));
        BattleRegistry.getBattleByParticipatingPlayer(gary).end();
        rules(clone, BattleFormat.GEN_9_SINGLES, "held");
        // The held-item rule refuses on an item held by any party member, not only the first.
        party(gary, 1).swapHeldItem(new class_1799(class_1802.field_8477), false, false);
        assertEquals("This battle does not allow held items!", refusal(host, gary, clone));
        rules(clone, BattleFormat.GEN_9_SINGLES, "legendary");
        // The held-item rule is off again, so only the legendary rule can refuse Mewtwo.
        party(gary, 1).setSpecies(PokemonSpecies.INSTANCE.getByName("mewtwo"));
        assertEquals("This battle does not allow Legendary Pokémon!", refusal(host, gary, clone));
        rules(clone, BattleFormat.GEN_9_TRIPLES);
        // Gary has two Pokémon, one short of a triple battle.
        assertEquals("You need at least 3 Pokémon for a Triple Battle!", refusal(host, gary, clone));
        rules(clone, BattleFormat.GEN_9_SINGLES, "rewards");
        // The reward inventory is still empty, so the rewards rule refuses.
        assertEquals("No rewards available! The clone owner needs to add rewards before battles can begin.", refusal(host, gary, clone));
        rules(clone, BattleFormat.GEN_9_SINGLES, "linked");
        // Gary has no recorded win over gym_leader.
        assertEquals("You must first defeat: gym_leader", refusal(host, gary, clone));
        rules(clone, BattleFormat.GEN_9_SINGLES, "oneWin");
        // Recording Gary as a defeater is enough for the one-win rule, without a real battle.
        clone.addDefeatedPlayer(gary.method_5667(), "Gary");
        assertEquals("You have already beaten this clone.", refusal(host, gary, clone));
        // No rule flag is on, so the earlier defeat no longer blocks and only the cooldown can
        // refuse.
        rules(clone, BattleFormat.GEN_9_SINGLES);
        clone.setBattleCooldownMinutes(30);
        clone.startCooldownForPlayer(gary.method_5667());
        // Digits are replaced by N so the check doesn't pin the exact minutes left.
        assertEquals("Please wait N more minute(s) before challenging this clone again.",
            refusal(host, gary, clone).replaceAll("\\d+", "N"));
    }

    @Test
    void aChallengersWinPaysRecordsAndUnlocksAndTheClonesWinRunsTheLossCommand() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 brock = TestWorld.trainer(host, "Brock", 0, 30, "squirtle");
        BattleCloneEntity clone = TestWorld.place(host, brock, TestWorld.cloneItem());
        // "Pewter" is the display name filled into %clone%, and "pewter" is the link id that gets
        // recorded.
        clone.configure(BattleFormat.GEN_9_SINGLES, false, false, false, false, false, "", 100, "normal", false, false, 6,
            false, "Pewter", "", 0, false, false, false, List.of(), false, List.of(), false, false, false, "", "pewter",
            List.of(), "", false, 8, false, 8);
        clone.setBattleCooldownMinutes(10);
        clone.getRewardInventory().method_5447(0, new class_1799(class_1802.field_8477, 2));
        clone.getRewardInventory().method_5447(1, new class_1799(class_1802.field_8695, 1));
        // The win command has a leading slash and the loss command has none. Both are shown below
        // to run.
        clone.setRewardWinCommand("/record won %player% %clone%");
        clone.setRewardLossCommand("record lost %player% %clone%");
        List<String> ran = new ArrayList<>();
        // Registers a "record" command that collects its three word arguments into ran. This shows
        // which reward command ran and what %player% and %clone% became.
        host.server().method_3734().method_9235().register(class_2170.method_9247("record")
            .then(class_2170.method_9244("what", StringArgumentType.word()).then(class_2170.method_9244("who", StringArgumentType.word())
                .then(class_2170.method_9244("clone", StringArgumentType.word()).executes(ctx -> {
                    ran.add(String.join(" ", StringArgumentType.getString(ctx, "what"), StringArgumentType.getString(ctx, "who"),
                        StringArgumentType.getString(ctx, "clone")));
                    return 1;
                })))));
        class_3222 misty = TestWorld.trainer(host, "Misty", 0, 20, "squirtle");
        class_3222 gary = TestWorld.trainer(host, "Gary", 0, 20, "pikachu");

        host.useEntity(misty, clone, class_1268.field_5808);
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(misty);
        // Side 2 winning is the clone's win. The clone's win count goes up, the loss command runs
        // with Misty's name, and Misty gets no cooldown even though one is set.
        battle.finish(battle.getSide2());
        assertEquals(1, clone.getWins());
        assertEquals(List.of("lost Misty Pewter"), ran);
        assertFalse(clone.isOnCooldown(misty.method_5667()));

        host.useEntity(gary, clone, class_1268.field_5808);
        // Set after Gary's battle has started and before it finishes; this entry is what opens for
        // Gary once the host has ticked after his win.
        clone.setDialogueConfiguration(List.of(new CloneDialogueEntry("Well fought!", List.of(), false)), false, 1, true, 1);
        battle = BattleRegistry.getBattleByParticipatingPlayer(gary);
        // Side 1 winning is the challenger's win.
        battle.finish(battle.getSide1());

        assertEquals(1, clone.getLosses());
        assertSame(class_1802.field_8477, gary.method_31548().method_5438(0).method_7909());
        assertSame(class_1802.field_8695, gary.method_31548().method_5438(1).method_7909());
        // Two diamonds leave one in reward slot 0, and Gary also gets the only item from slot 1,
        // so one of each stack is paid.
        assertEquals(1, clone.getRewardInventory().method_5438(0).method_7947());
        assertEquals(List.of("lost Misty Pewter", "won Gary Pewter"), ran);
        assertTrue(clone.isOnCooldown(gary.method_5667()));
        // The challenger's win starts his cooldown, adds his name to the defeated list and records
        // the link id for him.
        assertEquals(List.of("Gary"), clone.getDefeatedPlayers());
        assertTrue(CloneLinkProgressSavedData.get(host.server()).hasDefeatedLinkId(gary.method_5667(), "pewter"));
        // The dialogue shows up only after 20 ticks, not when the battle finishes.
        host.tick(20);
        assertEquals("Well fought!", host.sentTo(gary, OpenDialoguePacket.class).get(0).lineText());

        BattleCloneEntity gym = TestWorld.place(host, brock, TestWorld.cloneItem());
        // A second clone requires pewter, and it now lets Gary battle.
        TestWorld.configure(gym, BattleFormat.GEN_9_SINGLES, 100, false, "", List.of("pewter"));
        host.useEntity(gary, gym, class_1268.field_5808);
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(gary));

        host.stop();
        // After a restart the clone's reward slot still holds one item, so the payout was saved
        // with the world.
        BattleCloneEntity loaded = (BattleCloneEntity) Host.start().world().method_14190(clone.method_5667());
        assertEquals(1, loaded.getRewardInventory().method_5438(0).method_7947());
    }

    @Test
    void aLineOfSightCloneEngagesAPlayerInFrontWithinRangeOnly() throws Exception {
        Host host = TestWorld.fresh();
        BattleCloneEntity clone = TestWorld.place(host, TestWorld.trainer(host, "Brock", 0, 30, "squirtle"), TestWorld.cloneItem());
        class_3222 gary = TestWorld.trainer(host, "Gary", 0, 20, "pikachu");
        class_3222 misty = TestWorld.trainer(host, "Misty", 0, 20, "magikarp");
        double x = clone.method_23317();
        double z = clone.method_23321();
        // The clone faces its owner, who placed it looking along +Z: its front is towards -Z.
        gary.method_5814(x, 0, z - 8);
        misty.method_5814(x, 0, z + 2);
        clone.configure(BattleFormat.GEN_9_SINGLES, false, false, false, false, false, "", 100, "normal", false, false, 6,
            false, "", "", 0, false, false, false, List.of(), false, List.of(), false, false, false, "", "", List.of(), "",
            true, 5, false, 8);
        clone.setLineOfSightDialogueConfiguration(List.of(new CloneDialogueEntry("Hey, you!", List.of(), false)));

        // Neither player is engaged, so both range and facing are checked.
        host.tick();
        assertTrue(host.sentTo(gary, OpenDialoguePacket.class).isEmpty());
        assertTrue(host.sentTo(misty, OpenDialoguePacket.class).isEmpty());

        // Gary moves to 4 blocks in front, inside the range, and the line-of-sight dialogue opens.
        gary.method_5814(x, 0, z - 4);
        host.tick();
        assertEquals("Hey, you!", host.sentTo(gary, OpenDialoguePacket.class).get(0).lineText());

        // With no line-of-sight dialogue, engaging starts the battle directly.
        clone.setLineOfSightDialogueConfiguration(List.of());
        // Misty stands 3 blocks in front and half a block to the side, which is still in sight.
        misty.method_5814(x + 0.5, 0, z - 3);
        host.tick();
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(misty));
        // Gary stays in range but is not pulled into a battle.
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(gary));
    }

    /** Configures the clone with the named rules on (level limit 10, team size 1, required link id gym_leader). */
    private static void rules(BattleCloneEntity clone, BattleFormat format, String... on) {
        // Set.of throws IllegalArgumentException if a rule name is passed twice.
        Set<String> rule = Set.of(on);
        clone.configure(format, rule.contains("level"), false, rule.contains("held"), rule.contains("monotype"),
            rule.contains("legendary"), "", 10, "normal", rule.contains("oneWin"), rule.contains("teamSize"), 1,
            rule.contains("rewards"), "", "", 0, false, false, false, List.of(), false, List.of(), false, false, false, "",
            "", rule.contains("linked") ? List.of("gym_leader") : List.of(), "", false, 8, false, 8);
    }

    /** The player interacts with the clone; no battle may start; the first message they get, without colour codes. */
    private static String refusal(Host host, class_3222 player, BattleCloneEntity clone) {
        // The messages are counted first, so the first new message is returned, not one left by an
        // earlier call.
        int before = player.getReceivedMessages().size();
        host.useEntity(player, clone, class_1268.field_5808);
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(player));
        // "§." strips each section sign together with the code character after it.
        return player.getReceivedMessages().get(before).getString().replaceAll("§.", "");
    }

    private static Pokemon party(class_3222 player, int slot) {
        return Cobblemon.INSTANCE.getStorage().getParty(player).get(slot);
    }

    private static List<String> species(BattleSide side) {
        // Only the first actor on the side is read, and its battle Pokémon are mapped to species
        // names.
        return side.getActors().get(0).getPokemonList().stream().map(p -> p.getEffectedPokemon().getSpecies().getName()).toList();
    }

    private static String lastMessage(class_3222 player) {
        List<class_2561> messages = player.getReceivedMessages();
        // Throws if the player has received no messages.
        return messages.get(messages.size() - 1).getString();
    }
}
