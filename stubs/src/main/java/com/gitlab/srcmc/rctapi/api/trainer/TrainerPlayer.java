// Stand-in for the RCT API's TrainerPlayer: a player fighting with their party.
package com.gitlab.srcmc.rctapi.api.trainer;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import net.minecraft.class_3222;

import java.util.Objects;

public class TrainerPlayer extends Trainer {
    private final class_3222 player;

    public TrainerPlayer(class_3222 player) {
        this.player = player;
    }

    public class_3222 getPlayer() {
        return player;
    }

    /** The player's party as it is when the battle starts, empty slots left out. */
    @Override
    public BattleActor createActor() {
        return new PlayerBattleActor(player, Cobblemon.INSTANCE.getStorage().getParty(player).toGappyList().stream()
                .filter(Objects::nonNull).map(BattlePokemon::new).toList());
    }
}
