// Stand-in for Cobblemon's ActorType: what kind of side member a battle actor is.
package com.cobblemon.mod.common.api.battles.model.actor;

/**
 * Unlike Cobblemon, this stub has no WILD type.
 */
public enum ActorType {
    PLAYER,
    NPC
}
