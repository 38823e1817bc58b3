// Stand-in for the RCT API's Trainer: the common type of player and NPC trainers.
package com.gitlab.srcmc.rctapi.api.trainer;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

public abstract class Trainer {
    /** Stand-in internal: the battle actor this trainer fights as, built when a battle starts. */
    public abstract BattleActor createActor();
}
