// Stand-in for the RCT API's TrainerNPC: an AI trainer with a name, a team, a bag and the entity standing for it.
package com.gitlab.srcmc.rctapi.api.trainer;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.actor.TrainerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.util.Text;
import net.minecraft.class_1309;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class TrainerNPC extends Trainer {
    private final Text name;
    private final List<Pokemon> team;
    private final TrainerBag bag;
    private final RCTBattleAI ai;
    private final class_1309 entity;

    public TrainerNPC(Text name, Pokemon[] team, TrainerBag bag, RCTBattleAI ai, class_1309 entity) {
        this.name = name;
        this.team = Arrays.stream(team).filter(Objects::nonNull).toList();
        this.bag = bag;
        this.ai = ai;
        this.entity = entity;
    }

    /** Fights under its name, with the trainer entity's UUID, copies of its team (so the team itself is unharmed) and its AI. */
    @Override
    public BattleActor createActor() {
        return new TrainerBattleActor(name.getComponent(), entity.method_5667(),
                team.stream().map(p -> new BattlePokemon(p, new Pokemon().copyFrom(p))).toList(), ai, entity);
    }
}
