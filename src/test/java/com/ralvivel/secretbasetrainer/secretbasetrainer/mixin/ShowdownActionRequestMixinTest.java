package com.ralvivel.secretbasetrainer.secretbasetrainer.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

class ShowdownActionRequestMixinTest {

    @Test
    void theClonesAiUsesOneAllowedGimmickOncePerBattleFromTheTurnItsDifficultyDraws() throws Exception {
        Host host = TestWorld.fresh();
        BattleCloneEntity clone = TestWorld.place(host, TestWorld.trainer(host, "Brock", 0, 30, "squirtle", "eevee"), TestWorld.cloneItem());
        class_3222 gary = TestWorld.trainer(host, "Gary", 0, 20, "pikachu", "magikarp");

        gimmicks(clone, false, false, List.of(), List.of());
        List<PokemonBattle.Choice> used = gimmicksUsed(host, gary, clone);
        assertEquals(1, used.size());
        // Turns count from 1 to 8 here, so any draw from 3 to 6 falls inside the played turns.
        assertTrue(used.get(0).turn() >= 3 && used.get(0).turn() <= 6, "easy draws turn 3 to 6, used on " + used.get(0).turn());

        // Squirtle (slot 1) may only Terastallize and Eevee (slot 2) may only Dynamax: the battle's one gimmick is Tera.
        gimmicks(clone, false, false, List.of(1), List.of(2));
        used = gimmicksUsed(host, gary, clone);
        assertEquals(List.of("Squirtle terastal"), used.stream()
            .map(c -> c.pokemon().getBattlePokemon().getEffectedPokemon().getSpecies().getName() + " " + c.response().gimmick()).toList());

        // Only Eevee (slot 2) may use either, but the lead settles the battle's gimmick: still at most one, not early.
        gimmicks(clone, false, false, List.of(2), List.of(2));
        used = gimmicksUsed(host, gary, clone);
        assertTrue(used.size() <= 1 && used.stream().allMatch(c -> c.turn() >= 3),
            "used " + used.stream().map(c -> c.turn() + " " + c.response().gimmick()).toList());

        // Banning both Tera and Dynamax leaves no gimmick, so the clone must use none.
        gimmicks(clone, true, true, List.of(), List.of());
        assertEquals(List.of(), gimmicksUsed(host, gary, clone));
    }

    /** Configures a doubles clone on easy with the gimmick settings; slots count from 1, an empty list means no restriction. */
    private static void gimmicks(BattleCloneEntity clone, boolean noTera, boolean noDynamax, List<Integer> tera, List<Integer> dynamax) {
        // Doubles and easy are fixed so each case differs only in gimmick settings; a use-list
        // flag is on only when its slot list is non-empty.
        clone.configure(BattleFormat.GEN_9_DOUBLES, false, false, false, false, false, "", 100, "easy", false, false, 6,
            false, "", "", 0, noTera, noDynamax, !tera.isEmpty(), tera, !dynamax.isEmpty(), dynamax, false, false, false, "", "",
            List.of(), "", false, 8, false, 8);
    }

    /** The player challenges the clone, eight turns are played and the battle ends; the clone's choices that used a gimmick. */
    private static List<PokemonBattle.Choice> gimmicksUsed(Host host, class_3222 player, BattleCloneEntity clone) {
        host.useEntity(player, clone, class_1268.field_5808);
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        // Eight turns cover the latest easy draw, turn 6, with turns to spare.
        for (int turn = 0; turn < 8; turn++) {
            battle.advanceTurn();
        }
        // end() removes the battle from the registry, so the next call finds the new battle for
        // the same player.
        battle.end();
        // In doubles the clone gets two active Pokémon a turn, so eight turns give 16 NPC choices.
        assertEquals(16, battle.getChoices().stream().filter(c -> c.actor().getType() == ActorType.NPC).count());
        return battle.getChoices().stream().filter(c -> c.response().gimmick() != null).toList();
    }
}
