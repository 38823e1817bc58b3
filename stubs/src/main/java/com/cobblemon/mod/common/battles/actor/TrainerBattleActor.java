// Stand-in for Cobblemon's TrainerBattleActor: an AI-driven trainer (an RCT TrainerNPC) in a battle.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import net.minecraft.class_1309;
import net.minecraft.class_5250;

import java.util.List;
import java.util.UUID;

public class TrainerBattleActor extends BattleActor {
    private final class_5250 name;
    private final BattleAI ai;
    private final class_1309 entity;

    public TrainerBattleActor(class_5250 name, UUID uuid, List<BattlePokemon> pokemonList, BattleAI ai, class_1309 entity) {
        super(uuid, pokemonList);
        this.name = name;
        this.ai = ai;
        this.entity = entity;
    }

    @Override
    public class_5250 getName() {
        return name;
    }

    @Override
    public ActorType getType() {
        return ActorType.NPC;
    }

    @Override
    public class_1309 getEntity() {
        return entity;
    }

    @Override
    public BattleAI getAi() {
        return ai;
    }
}
