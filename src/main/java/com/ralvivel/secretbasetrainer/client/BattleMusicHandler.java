/*
 * Ties battle music to battle clone fights by subscribing to three battle events once. When a
 * battle starts and is tracked with a music file name, that music is registered and started under
 * the battle's id. When a battle is fled or won, the registration under that id is removed.
 */
package com.ralvivel.secretbasetrainer.client;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.Constants;
import com.ralvivel.secretbasetrainer.client.audio.BattleMusicManager;

import java.util.UUID;

public class BattleMusicHandler {

    private static boolean initialized = false;

    public static void init() {
        // Repeated calls return here, so the listeners are not subscribed a second time, which
        // would register and start the music twice per battle.
        if (initialized) {
            return;
        }
        initialized = true;

        Constants.LOGGER.info("Initializing Battle Music Handler");

        CobblemonEvents.BATTLE_STARTED_POST.subscribe(event -> {
            try {
                UUID battleId = event.getBattle().getBattleId();
                Constants.LOGGER.debug("Battle started: {}", battleId);
                
                if (CobblemonSecretBaseTrainer.isTrackedBattle(battleId)) {
                    String musicFileName = CobblemonSecretBaseTrainer.getBattleMusic(battleId);
                    // Tracked battles with a null or empty music name get no music, and nothing is
                    // registered for them.
                    if (musicFileName != null && !musicFileName.isEmpty()) {
                        Constants.LOGGER.info("Starting battle music for Battle Clone battle: {}", musicFileName);
                        BattleMusicManager.registerBattleMusic(battleId, musicFileName);
                        BattleMusicManager.startBattleMusic(battleId);
                    }
                }
            } catch (Exception e) {
                // Exceptions are logged here rather than thrown out of the listener into the event
                // dispatch.
                Constants.LOGGER.error("Error in battle start music handler: {}", e.getMessage(), e);
            }
        });

        CobblemonEvents.BATTLE_FLED.subscribe(event -> {
            try {
                UUID battleId = event.getBattle().getBattleId();
                Constants.LOGGER.debug("Battle fled: {}", battleId);
                // Unregistration runs for every fled or won battle, whether it was tracked or not.
                BattleMusicManager.unregisterBattleMusic(battleId);
            } catch (Exception e) {
                Constants.LOGGER.error("Error in battle fled music handler: {}", e.getMessage(), e);
            }
        });

        CobblemonEvents.BATTLE_VICTORY.subscribe(event -> {
            try {
                UUID battleId = event.getBattle().getBattleId();
                Constants.LOGGER.debug("Battle victory: {}", battleId);
                BattleMusicManager.unregisterBattleMusic(battleId);
            } catch (Exception e) {
                Constants.LOGGER.error("Error in battle victory music handler: {}", e.getMessage(), e);
            }
        });

        Constants.LOGGER.info("Battle Music Handler initialized successfully");
    }
}
