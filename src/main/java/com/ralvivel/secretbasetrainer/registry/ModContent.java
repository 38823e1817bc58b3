/*
 * Holds public static suppliers for the two battle clone entity types, the clone item and the
 * rewards menu type. Each field starts null until something assigns it, so calling get() before
 * then throws NullPointerException.
 */
package com.ralvivel.secretbasetrainer.registry;

import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.entity.WalkingBattleCloneEntity;
import com.ralvivel.secretbasetrainer.menu.BattleCloneRewardsMenu;

import java.util.function.Supplier;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_3917;

public class ModContent {

    public static Supplier<class_1299<BattleCloneEntity>> BATTLE_CLONE_ENTITY;

    public static Supplier<class_1299<WalkingBattleCloneEntity>> WALKING_BATTLE_CLONE_ENTITY;

    public static Supplier<class_1792> BATTLE_CLONE_ITEM;

    public static Supplier<class_3917<BattleCloneRewardsMenu>> BATTLE_CLONE_REWARDS_MENU;

    /**
     * The body is empty, so calling this assigns none of the suppliers above.
     */
    public static void init() {
    }
}
