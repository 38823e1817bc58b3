// Stand-in for the RCT API's BattleManager: turns trainers into battle actors and starts a Cobblemon battle.
package com.gitlab.srcmc.rctapi.api.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Stream;

public final class BattleManager {
    /**
     * Starts a battle of allies against opponents; returns its id, or null when a player is already in a battle, a
     * trainer has no Pokémon able to fight, or a BATTLE_STARTED_PRE listener cancels it.
     */
    public UUID startBattle(List<Trainer> allies, List<Trainer> opponents,
                            Supplier<com.cobblemon.mod.common.battles.BattleFormat> format, BattleRules rules) {
        for (Trainer trainer : allies) {
            if (trainer instanceof TrainerPlayer player
                    && BattleRegistry.getBattleByParticipatingPlayer(player.getPlayer()) != null) {
                return null;
            }
        }
        List<BattleActor> side1 = allies.stream().map(trainer -> actor(trainer, rules)).toList();
        List<BattleActor> side2 = opponents.stream().map(trainer -> actor(trainer, rules)).toList();
        if (side1.isEmpty() || side2.isEmpty()) {
            return null;
        }
        boolean someoneCannotFight = Stream.concat(side1.stream(), side2.stream())
                .anyMatch(actor -> actor.getPokemonList().stream().allMatch(p -> p.getEffectedPokemon().isFainted()));
        if (someoneCannotFight) {
            return null;
        }
        PokemonBattle battle = BattleRegistry.startBattle(format.get(), new BattleSide(side1), new BattleSide(side2));
        return battle == null ? null : battle.getBattleId();
    }

    private static BattleActor actor(Trainer trainer, BattleRules rules) {
        BattleActor actor = trainer.createActor();
        if (trainer instanceof TrainerPlayer && rules.healPlayers()) {
            actor.getPokemonList().forEach(p -> p.getEffectedPokemon().heal());
        }
        return actor;
    }
}
