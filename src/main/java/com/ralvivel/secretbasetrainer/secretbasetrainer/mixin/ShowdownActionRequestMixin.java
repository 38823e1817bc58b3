package com.ralvivel.secretbasetrainer.secretbasetrainer.mixin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Unified Mixin to control both Tera and Dynamax
 * - Either Tera or Dynamax can be used in a battle, never both
 * - Based on battle difficulty, turn limits are applied
 * - EASY: 3-6 turns
 * - MEDIUM: 2-5 turns
 * - HARD: 1-3 turns
 * - EXTREME: 1-2 turns
 */
@Mixin(value = RCTBattleAI.class, remap = false)
public class ShowdownActionRequestMixin {

    // Track Tera usage and allowed turn per battle
    @Unique
    private static final Map<UUID, Boolean> teraUsedInBattle = new ConcurrentHashMap<>();

    @Unique
    private static final Map<UUID, Integer> teraAllowedTurn = new ConcurrentHashMap<>();

    // Track Dynamax usage and allowed turn per battle
    @Unique
    private static final Map<UUID, Boolean> dynamaxUsedInBattle = new ConcurrentHashMap<>();

    @Unique
    private static final Map<UUID, Integer> dynamaxAllowedTurn = new ConcurrentHashMap<>();

    // Track which gimmick was chosen for each battle (prevents reuse of other gimmick)
    @Unique
    private static final Map<UUID, String> chosenGimmick = new ConcurrentHashMap<>();

    @Unique
    private static final Random random = new Random();

    @Inject(method = "choose", at = @At("HEAD"), remap = false)
    private void blockGimmicksForBattleClone(ActiveBattlePokemon pkmn, PokemonBattle battle, BattleSide aiSide,
            ShowdownMoveset moveset, boolean forceSwitch, CallbackInfoReturnable<ShowdownActionResponse> cir) {

        // Only battles registered as tracked are touched; every other battle that uses this AI
        // keeps its normal gimmick options.
        if (battle == null || !CobblemonSecretBaseTrainer.isTrackedBattle(battle.getBattleId())) {
            return;
        }

        UUID battleId = battle.getBattleId();

        // Every block below writes into the moveset, so without one there is nothing to restrict.
        if (moveset == null) {
            return;
        }

        // Check if gimmicks are enabled for this Pokemon
        UUID activePokemonUuid = getActivePokemonUuid(pkmn);
        boolean teraDisabled = CobblemonSecretBaseTrainer.isNoTeraBattle(battleId) ||
                              !CobblemonSecretBaseTrainer.isTeraAllowedForPokemon(battleId, activePokemonUuid);
        boolean dynamaxDisabled = CobblemonSecretBaseTrainer.isNoDynamaxBattle(battleId) ||
                                 !CobblemonSecretBaseTrainer.isDynamaxAllowedForPokemon(battleId, activePokemonUuid);

        // Randomly choose which gimmick to use for this battle (only if both are available)
        String gimmick = chosenGimmick.computeIfAbsent(battleId, id -> {
            // These flags come from whichever Pokemon is active on the first call, so a first
            // Pokemon with neither allowed locks the battle to "none".
            if (!teraDisabled && !dynamaxDisabled) {
                // Both allowed - randomly choose 50% tera, 50% dynamax
                String chosen = random.nextBoolean() ? "tera" : "dynamax";
                CobblemonSecretBaseTrainer.LOGGER.debug("[GIMMICK] Battle {} - Randomly chose {} (both available)", battleId, chosen);
                return chosen;
            }
            // If only one is allowed, return that one
            if (!teraDisabled) return "tera";
            if (!dynamaxDisabled) return "dynamax";
            return "none";
        });

        // Block Dynamax if not chosen or disabled
        if (dynamaxDisabled || !"dynamax".equals(gimmick)) {
            moveset.setCanDynamax(false);
            moveset.setMaxMoves(null);
        } else if ("dynamax".equals(gimmick)) {
            // Dynamax was chosen - apply Dynamax logic
            boolean canDynamax = moveset.getCanDynamax();

            // If this Pokemon cannot Dynamax, the turn roll is not made yet; it happens on the
            // first call where Dynamax is actually offered.
            if (canDynamax) {
                int currentTurn = battle.getTurn();
                // The allowed turn is rolled once per battle and kept, so the delay does not shift
                // between turns or Pokemon.
                int allowedTurn = dynamaxAllowedTurn.computeIfAbsent(battleId, id -> {
                    String difficulty = CobblemonSecretBaseTrainer.getBattleDifficulty(id);
                    int turn = getRandomDynamaxTurn(difficulty);
                    CobblemonSecretBaseTrainer.LOGGER.debug("[DYNAMAX] Battle {} ({}) - AI will be allowed to Dynamax on turn {}",
                            battleId, difficulty, turn);
                    return turn;
                });

                if (currentTurn < allowedTurn) {
                    moveset.setCanDynamax(false);
                    moveset.setMaxMoves(null);
                    CobblemonSecretBaseTrainer.LOGGER.debug("[DYNAMAX DELAY] Turn {} - Blocking Dynamax until turn {} for battle {}",
                            currentTurn, allowedTurn, battleId);
                } else {
                    // putIfAbsent both checks and marks in one atomic step, so only the first call
                    // at or after the allowed turn leaves Dynamax open; it counts as used even if
                    // the AI then picks a normal move.
                    Boolean alreadyUsed = dynamaxUsedInBattle.putIfAbsent(battleId, true);

                    if (alreadyUsed != null) {
                        moveset.setCanDynamax(false);
                        moveset.setMaxMoves(null);
                        CobblemonSecretBaseTrainer.LOGGER.debug("[DYNAMAX BLOCK] Blocking Dynamax - AI already used Dynamax this battle {}", battleId);
                    } else {
                        CobblemonSecretBaseTrainer.LOGGER.debug("[DYNAMAX] Turn {} - Allowing Dynamax for battle {}", currentTurn, battleId);
                    }
                }
            }
        }

        // Block Tera if not chosen or disabled
        if (teraDisabled || !"tera".equals(gimmick)) {
            // A null Tera type is how this moveset signals that Terastallizing is not offered.
            moveset.setCanTerastallize(null);
            return;
        }

        // Tera was chosen - apply Tera logic
        String teraType = moveset.getCanTerastallize();

        // An empty or null type means Tera is not offered, so no turn is rolled and no use is
        // recorded.
        if (teraType != null && !teraType.isEmpty()) {
            int currentTurn = battle.getTurn();
            int allowedTurn = teraAllowedTurn.computeIfAbsent(battleId, id -> {
                String difficulty = CobblemonSecretBaseTrainer.getBattleDifficulty(id);
                int turn = getRandomTeraTurn(difficulty);
                CobblemonSecretBaseTrainer.LOGGER.debug("[TERA] Battle {} ({}) - AI will be allowed to Tera on turn {}",
                        battleId, difficulty, turn);
                return turn;
            });

            if (currentTurn < allowedTurn) {
                moveset.setCanTerastallize(null);
                CobblemonSecretBaseTrainer.LOGGER.debug("[TERA DELAY] Turn {} - Blocking Tera until turn {} for battle {}",
                        currentTurn, allowedTurn, battleId);
                return;
            }

            // Same rule as Dynamax: the first allowed call marks Tera as used, whether or not the
            // AI actually Terastallizes then.
            Boolean alreadyUsed = teraUsedInBattle.putIfAbsent(battleId, true);

            if (alreadyUsed != null) {
                moveset.setCanTerastallize(null);
                CobblemonSecretBaseTrainer.LOGGER.debug("[TERA BLOCK] Blocking Tera - AI already used Tera this battle {}", battleId);
            } else {
                CobblemonSecretBaseTrainer.LOGGER.debug("[TERA] Turn {} - Allowing Tera for battle {}", currentTurn, battleId);
            }
        }
    }

    /**
     * Get the UUID of the active Pokemon.
     * Returns null if unable to retrieve.
     */
    @Unique
    private static UUID getActivePokemonUuid(ActiveBattlePokemon activeBattlePokemon) {
        // Returns null when either link is missing; that null is passed on to the per-Pokemon
        // permission checks unchanged.
        if (activeBattlePokemon != null && activeBattlePokemon.getBattlePokemon() != null) {
            Pokemon originalPokemon = activeBattlePokemon.getBattlePokemon().getOriginalPokemon();
            return originalPokemon != null ? originalPokemon.getUuid() : null;
        }
        return null;
    }

    /**
     * Returns a random turn for Tera activation based on difficulty.
     */
    @Unique
    private static int getRandomTeraTurn(String difficulty) {
        // A null difficulty and any unknown name both give the medium range of 2 to 5.
        if (difficulty == null) {
            difficulty = "medium"; // Default
        }

        return switch (difficulty.toLowerCase()) {
            // nextInt(n) returns 0 to n-1, so 3 + nextInt(4) covers turns 3 to 6 inclusive.
            case "easy" -> 3 + random.nextInt(4);      // 3-6
            case "medium" -> 2 + random.nextInt(4);    // 2-5
            case "hard" -> 1 + random.nextInt(3);      // 1-3
            case "extreme" -> 1 + random.nextInt(2);   // 1-2
            default -> 2 + random.nextInt(4);          // Default medium (2-5)
        };
    }

    /**
     * Returns a random turn for Dynamax activation based on difficulty.
     * Same logic as Tera: Easy (3-6), Medium (2-5), Hard (1-3), Extreme (1-2)
     */
    @Unique
    private static int getRandomDynamaxTurn(String difficulty) {
        if (difficulty == null) {
            difficulty = "medium"; // Default
        }

        return switch (difficulty.toLowerCase()) {
            case "easy" -> 3 + random.nextInt(4);      // 3-6
            case "medium" -> 2 + random.nextInt(4);    // 2-5
            case "hard" -> 1 + random.nextInt(3);      // 1-3
            case "extreme" -> 1 + random.nextInt(2);   // 1-2
            default -> 2 + random.nextInt(4);          // Default medium (2-5)
        };
    }

    /**
     * Clean up tracked data for a battle.
     */
    @Unique
    private static void cleanupBattleInternal(UUID battleId) {
        // Every map is keyed by battle id, so all five must be cleared together or a stale entry
        // would carry into a battle that reuses the id.
        teraUsedInBattle.remove(battleId);
        teraAllowedTurn.remove(battleId);
        dynamaxUsedInBattle.remove(battleId);
        dynamaxAllowedTurn.remove(battleId);
        chosenGimmick.remove(battleId);
    }
}
