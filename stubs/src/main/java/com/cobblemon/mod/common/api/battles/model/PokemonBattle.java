// Stand-in for Cobblemon's PokemonBattle, without a battle engine: the host drives turns and the outcome.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.client.net.battle.BattleEndHandler;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.battle.BattleEndPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_3222;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

public class PokemonBattle {
    /** One AI decision: the turn, the actor, its active Pokémon, the moveset it was offered (as the AI left it) and its answer. */
    public record Choice(int turn, BattleActor actor, ActiveBattlePokemon pokemon, ShowdownMoveset moveset,
                         ShowdownActionResponse response) {
    }

    private final UUID battleId = UUID.randomUUID();
    private final BattleFormat format;
    private final BattleSide side1;
    private final BattleSide side2;
    private final List<Choice> choices = new CopyOnWriteArrayList<>();
    private int turn;
    private boolean ended;

    public PokemonBattle(BattleFormat format, BattleSide side1, BattleSide side2) {
        this.format = format;
        this.side1 = side1;
        this.side2 = side2;
    }

    public UUID getBattleId() {
        return battleId;
    }

    public BattleSide getSide1() {
        return side1;
    }

    public BattleSide getSide2() {
        return side2;
    }

    public List<BattleActor> getActors() {
        return Stream.concat(side1.getActors().stream(), side2.getActors().stream()).toList();
    }

    public int getTurn() {
        return turn;
    }

    public boolean isEnded() {
        return ended;
    }

    /** Host API: every AI decision so far, oldest first. */
    public List<Choice> getChoices() {
        return List.copyOf(choices);
    }

    /**
     * Host API: the next turn. The turn counter goes up, then every actor with an AI is asked, for each of its active
     * Pokémon, to choose from a moveset that offers its moves, Dynamax (max moves) and Tera (its primary type).
     */
    public void advanceTurn() {
        // No Showdown process runs here: turns advance only when the host calls this, whereas
        // Cobblemon's battles advance as Showdown answers.
        if (ended) {
            throw new IllegalStateException("Battle " + battleId + " has ended");
        }
        turn++;
        for (BattleSide side : List.of(side1, side2)) {
            for (BattleActor actor : side.getActors()) {
                BattleAI ai = actor.getAi();
                if (ai == null) {
                    continue;
                }
                for (BattlePokemon battlePokemon : active(actor)) {
                    sendOut(actor, battlePokemon);
                    Pokemon pokemon = battlePokemon.getEffectedPokemon();
                    List<String> moves = pokemon.getSpecies().getMoves();
                    // Dynamax and Tera are offered to every active Pokémon on every turn; in
                    // Cobblemon, Showdown's request decides what is offered.
                    ShowdownMoveset moveset = new ShowdownMoveset(moves, true, new ArrayList<>(moves),
                            pokemon.getPrimaryType().getName());
                    ActiveBattlePokemon activePokemon = new ActiveBattlePokemon(battlePokemon);
                    ShowdownActionResponse response = ai.choose(activePokemon, this, side, moveset, false);
                    choices.add(new Choice(turn, actor, activePokemon, moveset, response));
                }
            }
        }
    }

    /** Host API: ends the battle with a result; fires BATTLE_VICTORY, then removes it from the registry. */
    public void finish(List<BattleActor> winners, List<BattleActor> losers) {
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(this, List.copyOf(winners), List.copyOf(losers)));
        close();
    }

    /** Host API: {@link #finish(List, List)} with the actors of {@code winner} winning and the other side losing. */
    public void finish(BattleSide winner) {
        finish(winner.getActors(), (winner == side1 ? side2 : side1).getActors());
    }

    /** Host API: a player runs; fires BATTLE_FLED, then removes the battle. */
    public void flee() {
        CobblemonEvents.BATTLE_FLED.emit(new BattleFledEvent(this));
        close();
    }

    /** Ends the battle with no winner (no event). */
    public void end() {
        close();
    }

    private void close() {
        if (ended) {
            return;
        }
        ended = true;
        for (BattleActor actor : getActors()) {
            for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                Pokemon pokemon = battlePokemon.getEffectedPokemon();
                PokemonEntity entity = pokemon.getEntity();
                if (entity != null && battleId.equals(entity.getBattleId())) {
                    entity.method_31472();
                    pokemon.setEntity(null);
                }
            }
        }
        BattleRegistry.closeBattle(this);
        // The server sends BattleEndPacket to the battle's players; the local one's client handles it.
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && getActors().stream()
                .anyMatch(actor -> actor instanceof PlayerBattleActor && actor.getUuid().equals(client.field_1724.method_5667()))) {
            BattleEndHandler.INSTANCE.handle(new BattleEndPacket(), client);
        }
    }

    /** Stand-in internal: sends out each actor's active Pokémon (called when the battle starts). */
    public void sendOutActive() {
        for (BattleActor actor : getActors()) {
            active(actor).forEach(battlePokemon -> sendOut(actor, battlePokemon));
        }
    }

    /** The first non-fainted Pokémon of the actor, as many as the format gives each actor. */
    private List<BattlePokemon> active(BattleActor actor) {
        return actor.getPokemonList().stream()
                .filter(battlePokemon -> !battlePokemon.getEffectedPokemon().isFainted())
                .limit(format.getBattleType().slotsPerActor())
                .toList();
    }

    /** Spawns the Pokémon's entity beside the actor's entity, owned by the player (none for trainers). */
    private void sendOut(BattleActor actor, BattlePokemon battlePokemon) {
        Pokemon pokemon = battlePokemon.getEffectedPokemon();
        class_1309 from = actor.getEntity();
        if (pokemon.getEntity() != null || from == null || from.method_37908() == null) {
            return;
        }
        PokemonEntity entity = new PokemonEntity(from.method_37908(), pokemon, from instanceof class_3222 ? actor.getUuid() : null);
        entity.method_33574(from.method_19538());
        entity.setBattleId(battleId);
        from.method_37908().method_8649(entity);
    }
}
