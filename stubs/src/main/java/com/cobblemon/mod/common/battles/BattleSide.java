// Stand-in for Cobblemon's BattleSide: the actors on one side of a battle.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import java.util.List;

public final class BattleSide {
    private final List<BattleActor> actors;

    public BattleSide(List<? extends BattleActor> actors) {
        this.actors = List.copyOf(actors);
    }

    public List<BattleActor> getActors() {
        return actors;
    }
}
