// Stand-in for Cobblemon's PlayerBattleActor: a player in a battle, found online by UUID.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

import java.util.List;

public class PlayerBattleActor extends BattleActor {
    private final MinecraftServer server;
    private final class_5250 name;

    public PlayerBattleActor(class_3222 player, List<BattlePokemon> pokemonList) {
        super(player.method_5667(), pokemonList);
        this.server = player.field_13995;
        this.name = player.method_5477().method_27661();
    }

    @Override
    public class_5250 getName() {
        return name;
    }

    @Override
    public ActorType getType() {
        return ActorType.PLAYER;
    }

    /** The player while online, else null. */
    @Override
    public class_3222 getEntity() {
        return server == null ? null : server.method_3760().method_14602(getUuid());
    }
}
