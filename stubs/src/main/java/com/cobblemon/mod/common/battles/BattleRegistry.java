// Stand-in for Cobblemon's BattleRegistry object (methods static, as the mod calls them): the running battles.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import net.minecraft.class_3222;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BattleRegistry {
    public static final BattleRegistry INSTANCE = new BattleRegistry();

    private static final Map<UUID, PokemonBattle> BATTLES = new ConcurrentHashMap<>();

    private BattleRegistry() {
    }

    public static PokemonBattle getBattle(UUID battleId) {
        return battleId == null ? null : BATTLES.get(battleId);
    }

    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        for (PokemonBattle battle : BATTLES.values()) {
            for (var actor : battle.getActors()) {
                if (actor instanceof PlayerBattleActor && actor.getUuid().equals(player.method_5667())) {
                    return battle;
                }
            }
        }
        return null;
    }

    /**
     * Host API: fires BATTLE_STARTED_PRE; unless a listener cancels it (then null), registers the battle,
     * sends out its first Pokémon and fires BATTLE_STARTED_POST.
     */
    public static PokemonBattle startBattle(BattleFormat format, BattleSide side1, BattleSide side2) {
        PokemonBattle battle = new PokemonBattle(format, side1, side2);
        // A canceled start returns null here, whereas Cobblemon's startBattle returns a result
        // object.
        if (CobblemonEvents.BATTLE_STARTED_PRE.emit(new BattleStartedEvent.Pre(battle)).isCanceled()) {
            return null;
        }
        BATTLES.put(battle.getBattleId(), battle);
        battle.sendOutActive();
        CobblemonEvents.BATTLE_STARTED_POST.emit(new BattleStartedEvent.Post(battle));
        return battle;
    }

    /** Host API: removes the battle (PokemonBattle's end/finish/flee call this). */
    public static void closeBattle(PokemonBattle battle) {
        BATTLES.remove(battle.getBattleId());
    }

    /** Host API: the running battles. */
    public static List<PokemonBattle> getBattles() {
        return List.copyOf(BATTLES.values());
    }
}
