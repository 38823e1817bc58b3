/*
 * Connects the mod to the Fabric server: config loading, registries, networking, commands and a
 * set of Cobblemon battle event handlers that treat battles involving a BattleCloneEntity
 * specially. Static concurrent maps and sets shared by every handler record which battles, clone
 * actors and Pokémon belong to clone battles, plus a per-battle timer and difficulty. At battle
 * start, two BATTLE_STARTED_PRE handlers fill the protection sets and register a timer. During the
 * battle, held-item, loot, faint and XP handlers read those sets. On BATTLE_VICTORY the outcome is
 * passed to the clone and the tracking is released, while a tick handler ends battles whose turn
 * number stops advancing.
 */
package com.ralvivel.secretbasetrainer.fabric;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.drops.LootDroppedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.HeldItemEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.Constants;
import com.ralvivel.secretbasetrainer.battle.CloneCoopMatchmaking;
import com.ralvivel.secretbasetrainer.command.BattleCloneCommands;
import com.ralvivel.secretbasetrainer.config.BattleCloneConfigFileManager;
import com.ralvivel.secretbasetrainer.config.ServerConfig;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.fabric.network.FabricNetworkHandler;
import com.ralvivel.secretbasetrainer.fabric.registry.FabricRegistries;
import com.ralvivel.secretbasetrainer.skin.ServerSkinManager;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class CobblemonSecretBaseTrainerFabric implements ModInitializer {

    /**
     * Keyed by trainer name string; registerBattleClone overwrites any earlier clone under the
     * same key and getBattleClone returns null when nothing is registered.
     */
    private static final Map<String, BattleCloneEntity> TRAINER_TO_CLONE_MAP = new ConcurrentHashMap<>();

    /**
     * One timer per battle ID, added at battle start when a clone actor and a player actor are
     * both present, and removed on victory, when a stuck battle is ended, or all at once on server
     * stop.
     */
    private static final Map<UUID, BattleTimerData> ACTIVE_BATTLE_TIMERS = new ConcurrentHashMap<>();

    /**
     * Stores a lowercased difficulty per battle ID; both a null input and an unknown battle ID
     * resolve to "medium".
     */
    private static final Map<UUID, String> BATTLE_DIFFICULTY = new ConcurrentHashMap<>();

    /**
     * Battle IDs that have at least one actor whose name maps to a clone; the loot handler checks
     * it, and releaseBattleCloneTracking uses it to decide whether to drop the battle's Pokémon.
     */
    private static final Set<UUID> battleCloneBattleIds = ConcurrentHashMap.newKeySet();
    /**
     * UUIDs of the clone actors themselves, added at battle start and removed for every actor of a
     * battle when its tracking is released.
     */
    private static final Set<UUID> battleCloneActorUUIDs = ConcurrentHashMap.newKeySet();
    /**
     * UUIDs of every Pokémon on every side of a clone battle, the challenger's included; the
     * held-item, faint and XP handlers act only on Pokémon in this set.
     */
    private static final Set<UUID> pokemonInBattleCloneBattles = ConcurrentHashMap.newKeySet();

    public static void registerBattleClone(String trainerOT, BattleCloneEntity entity) {
        TRAINER_TO_CLONE_MAP.put(trainerOT, entity);
    }

    public static void unregisterBattleClone(String trainerOT) {
        TRAINER_TO_CLONE_MAP.remove(trainerOT);
    }

    /**
     * Returns null when no clone is registered under this trainer name.
     */
    public static BattleCloneEntity getBattleClone(String trainerOT) {
        return TRAINER_TO_CLONE_MAP.get(trainerOT);
    }

    /**
     * Replacing an existing entry for the same battle restarts its clock and sets lastKnownTurn
     * back to -1.
     */
    public static void registerBattleTimer(UUID battleId, UUID playerUUID, String cloneName) {
        ACTIVE_BATTLE_TIMERS.put(battleId, new BattleTimerData(battleId, playerUUID, cloneName));
        Constants.LOGGER.debug("Registered battle timer for battle {} with player {}", battleId, playerUUID);
    }

    public static void unregisterBattleTimer(UUID battleId) {
        ACTIVE_BATTLE_TIMERS.remove(battleId);
        Constants.LOGGER.debug("Unregistered battle timer for battle {}", battleId);
    }

    /**
     * Moves the stuck deadline forward without touching lastKnownTurn; does nothing for a battle
     * that has no timer.
     */
    public static void resetBattleTimer(UUID battleId) {
        BattleTimerData data = ACTIVE_BATTLE_TIMERS.get(battleId);
        if (data != null) {
            data.lastTurnChangeTime = System.currentTimeMillis();
        }
    }

    public static BattleTimerData getBattleTimer(UUID battleId) {
        return ACTIVE_BATTLE_TIMERS.get(battleId);
    }

    /**
     * True only while a timer entry exists, so it becomes false after victory, a stuck-battle end
     * or server stop.
     */
    public static boolean isTrackedBattle(UUID battleId) {
        return ACTIVE_BATTLE_TIMERS.containsKey(battleId);
    }

    public static void registerBattleDifficulty(UUID battleId, String difficulty) {
        // For example "HARD" is stored as "hard", and a null difficulty is stored as "medium".
        BATTLE_DIFFICULTY.put(battleId, difficulty != null ? difficulty.toLowerCase() : "medium");
    }

    public static String getBattleDifficulty(UUID battleId) {
        return BATTLE_DIFFICULTY.getOrDefault(battleId, "medium");
    }

    public static void cleanupBattleDifficulty(UUID battleId) {
        BATTLE_DIFFICULTY.remove(battleId);
    }

    @Override
    public void onInitialize() {
        Constants.LOGGER.info("Initializing Cobblemon Secret Base Trainer - Fabric");

        // Initialize config manager
        CobblemonSecretBaseTrainer.initWithConfig(FabricLoader.getInstance().getConfigDir());

        // Register server lifecycle events for creating config directories
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            CobblemonSecretBaseTrainer.ensureConfigDirectories();
        });

        // Register server-started event to apply file config to loaded Battle Clone entities
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            BattleCloneConfigFileManager.applyFileConfigToLoadedClones(server);
        });

        // Register data pack reload to apply file config when /reload is used
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) -> {
            if (success) {
                BattleCloneConfigFileManager.applyFileConfigToLoadedClones(server);
            }
        });

        FabricRegistries.register();

        // Initialize RCTApi
        RCTApi rctApi = RCTApi.initInstance("cobblemon_secret_base_trainer");

        // The victory handler registered here and the one in registerPokemonDefeatListener both
        // subscribe to BATTLE_VICTORY at LOWEST priority; one resolves the clone outcome, the
        // other releases the protection tracking.
        registerBattleEndListener(rctApi);

        // Subscribes BATTLE_STARTED_PRE at HIGHEST priority, while registerBattleActionListener
        // subscribes the same event at NORMAL priority to register the timer.
        registerPokemonDefeatListener();

        registerCloneBattleXpModifier();

        FabricNetworkHandler.registerPackets();

        registerSkinSyncEvents();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            BattleCloneCommands.register(dispatcher);
        });

        registerBattleTimerHandler();

        registerBattleActionListener();

        // Register server stopping event to clean up battle Pokemon entities
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            Constants.LOGGER.info("[BATTLE_CLONE] Server stopping - cleaning up battle Pokemon entities");
            cleanupAllBattlePokemon(server);
        });
    }

    private void registerSkinSyncEvents() {
        // On join, every BattleCloneEntity currently loaded in any level sends its skin to the
        // joining player, so clones that were already loaded are synced for them too.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.field_14140;

            for (class_3218 level : server.method_3738()) {
                for (class_1297 entity : level.method_27909()) {
                    if (entity instanceof BattleCloneEntity clone) {
                        ServerSkinManager.syncSkinToPlayer(player, clone);
                    }
                }
            }
        });

        // On disconnect, the player's skin cache entry, keyed by the UUID from
        // handler.field_14140.method_5667(), is cleared and the player is removed from the co-op
        // matchmaking queue.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ServerSkinManager.clearPlayerCache(handler.field_14140.method_5667());
            CloneCoopMatchmaking.leaveQueue(handler.field_14140);
        });
    }

    /**
     * Walks every level, removes each PokemonEntity that has a battle ID, then empties the three
     * tracking sets and the timer map.
     */
    private void cleanupAllBattlePokemon(MinecraftServer server) {
        int removedCount = 0;

        // Find all PokemonEntity instances that are part of a battle
        for (class_3218 level : server.method_3738()) {
            // Use ArrayList to avoid concurrent modification
            java.util.List<class_1297> pokemonToRemove = new java.util.ArrayList<>();

            for (class_1297 entity : level.method_27909()) {
                if (entity instanceof PokemonEntity pokemonEntity) {
                    // Check if this Pokemon is in a battle
                    if (pokemonEntity.getBattleId() != null) {
                        pokemonToRemove.add(pokemonEntity);
                    }
                }
            }

            // Remove battle Pokemon entities
            for (class_1297 entity : pokemonToRemove) {
                entity.method_31472();
                removedCount++;
            }
        }

        // Clear tracking sets
        battleCloneBattleIds.clear();
        battleCloneActorUUIDs.clear();
        pokemonInBattleCloneBattles.clear();
        ACTIVE_BATTLE_TIMERS.clear();

        Constants.LOGGER.info("[BATTLE_CLONE] Cleaned up {} battle Pokemon entities on server stop", removedCount);
    }

    private void registerBattleTimerHandler() {
        // A one-element array lets the lambda change the counter; the body below runs once every
        // 100 server ticks, about every five seconds at the standard 20 ticks per second.
        final int[] tickCounter = {0};

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            tickCounter[0]++;
            // The counter reaches 100 on the hundredth tick and is reset to 0, so checks run on
            // ticks 100, 200, 300 and so on.
            if (tickCounter[0] < 100) {
                return;
            }
            tickCounter[0] = 0;

            // Matchmaking cleanup runs on every 100-tick pass, even when the stuck-battle timeout
            // is turned off.
            CloneCoopMatchmaking.cleanupStaleEntries(server);

            // While the timeout is off, every timer is pushed to the current time, so turning it
            // back on does not end a battle for time that passed while the feature was disabled.
            if (!ServerConfig.get().isStuckBattleTimeoutEnabled()) {
                // Auto-reset timers when feature is disabled
                long now = System.currentTimeMillis();
                for (BattleTimerData timerData : ACTIVE_BATTLE_TIMERS.values()) {
                    timerData.lastTurnChangeTime = now;
                }
                return;
            }

            // IDs are collected first and ended after the loop, because endStuckBattle removes
            // entries from ACTIVE_BATTLE_TIMERS.
            java.util.List<UUID> battlesToEnd = new java.util.ArrayList<>();
            BattleRegistry battleRegistry = Cobblemon.INSTANCE.getBattleRegistry();

            for (Map.Entry<UUID, BattleTimerData> entry : ACTIVE_BATTLE_TIMERS.entrySet()) {
                BattleTimerData timerData = entry.getValue();

                // Check if battle is still active
                PokemonBattle battle = BattleRegistry.getBattle(timerData.battleId);
                // A battle no longer in the registry is queued too; endStuckBattle then only
                // unregisters its timer.
                if (battle == null) {
                    battlesToEnd.add(entry.getKey());
                    continue;
                }

                // Try to get current turn
                int currentTurn = 0;
                try {
                    currentTurn = battle.getTurn();
                } catch (Exception e) {
                    // Ignore errors, use 0
                }

                // Check if turn changed
                if (currentTurn > timerData.lastKnownTurn) {
                    Constants.LOGGER.debug("[BATTLE] Turn changed: {} -> {}", timerData.lastKnownTurn, currentTurn);
                    timerData.lastKnownTurn = currentTurn;
                    timerData.lastTurnChangeTime = System.currentTimeMillis();
                }

                // Check if battle appears stuck (no turn change in configured time)
                long secondsSinceLastTurnChange = timerData.getSecondsSinceLastTurnChange();
                if (ServerConfig.get().isStuckBattleTimeoutEnabled() && secondsSinceLastTurnChange > ServerConfig.get().getStuckBattleTimeoutSeconds()) {
                    Constants.LOGGER.warn("[BATTLE] Battle {} appears stuck - no turn change in {} seconds, ending battle", timerData.battleId, secondsSinceLastTurnChange);
                    battlesToEnd.add(entry.getKey());
                }
            }

            // End stuck battles
            for (UUID battleId : battlesToEnd) {
                // Looked up again because the entry can be gone by now, for example if a victory
                // event unregistered it in the meantime.
                BattleTimerData timerData = ACTIVE_BATTLE_TIMERS.get(battleId);
                if (timerData != null) {
                    endStuckBattle(server, timerData);
                }
            }
        });
    }

    /**
     * Ends a battle flagged by the tick handler, tells the player, then releases everything the
     * victory listeners would have released. Every exit path unregisters the timer, so a failing
     * battle is not retried on each later pass.
     */
    private void endStuckBattle(MinecraftServer server, BattleTimerData timerData) {
        try {
            BattleRegistry battleRegistry = Cobblemon.INSTANCE.getBattleRegistry();
            PokemonBattle battle = BattleRegistry.getBattle(timerData.battleId);

            if (battle == null) {
                unregisterBattleTimer(timerData.battleId);
                return;
            }

            // The lookup returns null when the player is offline; the battle is still ended, just
            // without a message.
            class_3222 player = server.method_3760().method_14602(timerData.playerUUID);
            if (player != null) {
                player.method_43496(class_2561.method_43470("§c⚠ Battle ended - the battle got stuck (likely an AI error). No penalty."));
            }

            // A failure inside battle.end() is only logged, and the tracking release and timer
            // removal below still run.
            try {
                battle.end();
                Constants.LOGGER.info("Battle {} ended due to being stuck (no turn change in {}s)", timerData.battleId, ServerConfig.get().getStuckBattleTimeoutSeconds());
            } catch (Exception e) {
                Constants.LOGGER.error("Could not end stuck battle: {}", e.getMessage());
            }

            // Ending the battle here fires no victory event, so its protection and XP tracking and
            // the clone's battle state are released here.
            releaseBattleCloneTracking(battle);
            // The clone is found through the battle-ID registry, not by actor name, and
            // clearCurrentBattle is skipped when no clone is registered for this battle.
            BattleCloneEntity clone = CobblemonSecretBaseTrainer.getBattleCloneForBattle(timerData.battleId);
            if (clone != null) {
                clone.clearCurrentBattle();
            }

            unregisterBattleTimer(timerData.battleId);

        } catch (Exception e) {
            // Unregistering here as well keeps a battle whose cleanup throws from being picked up
            // again on the next 100-tick pass.
            Constants.LOGGER.error("Error ending stuck battle", e);
            unregisterBattleTimer(timerData.battleId);
        }
    }

    /**
     * At battle start, finds the first actor whose name maps to a clone, then the first PLAYER
     * actor, and registers one timer with that player's UUID and the clone's name. A battle
     * without a player actor gets no timer, so the stuck check never applies to it.
     */
    private void registerBattleActionListener() {
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.NORMAL, event -> {
            try {
                PokemonBattle battle = event.getBattle();
                UUID battleId = battle.getBattleId();

                for (var actor : battle.getActors()) {
                    String actorName = actor.getName().getString();
                    BattleCloneEntity battleClone = CobblemonSecretBaseTrainer.getBattleClone(actorName);

                    if (battleClone != null) {
                        for (var playerActor : battle.getActors()) {
                            if (playerActor.getType() == ActorType.PLAYER) {
                                // The cast depends on actors of type PLAYER being
                                // PlayerBattleActor instances; if that fails, the outer catch logs
                                // the error and no timer is registered.
                                PlayerBattleActor playerBattleActor = (PlayerBattleActor) playerActor;
                                registerBattleTimer(battleId, playerBattleActor.getUuid(), actorName);
                                break;
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                Constants.LOGGER.error("Error registering battle timer on battle start", e);
            }
            // The subscribe callback is a Kotlin function, so every handler in this class returns
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    /**
     * Resolves a clone battle's outcome. If a clone is registered for the battle ID, it gets the
     * lists of winning and losing player entities. Otherwise a fallback finds clones by actor name
     * and records each result one player at a time.
     */
    private void registerBattleEndListener(RCTApi rctApi) {
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.LOWEST, victoryEvent -> {
            try {
                PokemonBattle battle = victoryEvent.getBattle();
                java.util.List<BattleActor> winners = victoryEvent.getWinners();
                java.util.List<BattleActor> losers = victoryEvent.getLosers();

                // The timer is removed first, so later tick passes do not treat the finished
                // battle as stuck even if the handling below throws.
                unregisterBattleTimer(battle.getBattleId());

                // First, try to find the clone by battle UUID
                BattleCloneEntity directClone = CobblemonSecretBaseTrainer.getBattleCloneForBattle(battle.getBattleId());
                if (directClone != null) {
                    // Convert BattleActors to ServerPlayers
                    java.util.List<class_3222> winningPlayers = new java.util.ArrayList<>();
                    java.util.List<class_3222> losingPlayers = new java.util.ArrayList<>();

                    for (BattleActor winner : winners) {
                        if (winner.getType() == ActorType.PLAYER) {
                            try {
                                PlayerBattleActor playerActor = (PlayerBattleActor) winner;
                                class_3222 serverPlayer = playerActor.getEntity();
                                if (serverPlayer != null) {
                                    winningPlayers.add(serverPlayer);
                                }
                            } catch (Exception e) {
                                // Can't get player
                            }
                        }
                    }

                    for (BattleActor loser : losers) {
                        if (loser.getType() == ActorType.PLAYER) {
                            try {
                                PlayerBattleActor playerActor = (PlayerBattleActor) loser;
                                class_3222 serverPlayer = playerActor.getEntity();
                                if (serverPlayer != null) {
                                    losingPlayers.add(serverPlayer);
                                }
                            } catch (Exception e) {
                                // Can't get player
                            }
                        }
                    }

                    // If we couldn't identify players, just clear the battle state
                    if (winningPlayers.isEmpty() && losingPlayers.isEmpty()) {
                        directClone.clearCurrentBattle();
                    } else {
                        directClone.resolveBattleOutcome(winningPlayers, losingPlayers);
                    }

                    // Always unregister the battle from the registry
                    CobblemonSecretBaseTrainer.unregisterBattleCloneForBattle(battle.getBattleId());
                    return Unit.INSTANCE; // Handled direct lookup
                }

                // Fallback: iterate actors and look for matching clone
                for (BattleActor actor : battle.getActors()) {
                    String actorName = actor.getName().getString();
                    BattleCloneEntity battleClone = CobblemonSecretBaseTrainer.getBattleClone(actorName);

                    if (battleClone != null) {
                        // Sides are matched by actor UUID, not by name.
                        boolean cloneWon = winners.stream().anyMatch(w -> w.getUuid().equals(actor.getUuid()));
                        boolean cloneLost = losers.stream().anyMatch(l -> l.getUuid().equals(actor.getUuid()));

                        if (cloneWon) {
                            // Each losing player with an entity calls onChallengerLose. If
                            // fetching the entity throws, one plain win is counted per such loser
                            // instead, and a null entity records nothing.
                            for (BattleActor loser : losers) {
                                if (loser.getType() == ActorType.PLAYER) {
                                    try {
                                        PlayerBattleActor playerActor = (PlayerBattleActor) loser;
                                        class_3222 serverPlayer = playerActor.getEntity();
                                        if (serverPlayer != null) {
                                            battleClone.onChallengerLose(serverPlayer);
                                        }
                                    } catch (Exception e) {
                                        battleClone.incrementWins();
                                    }
                                }
                            }
                        }
                        else if (cloneLost) {
                            // Each winning player with an entity calls onChallengerWin. If
                            // fetching the entity throws, the clone records a loss and adds the
                            // winner's actor name to its defeated list.
                            for (BattleActor winner : winners) {
                                if (winner.getType() == ActorType.PLAYER) {
                                    try {
                                        PlayerBattleActor playerActor = (PlayerBattleActor) winner;
                                        class_3222 serverPlayer = playerActor.getEntity();
                                        if (serverPlayer != null) {
                                            battleClone.onChallengerWin(serverPlayer);
                                        }
                                    } catch (Exception e) {
                                        battleClone.incrementLosses();
                                        battleClone.addDefeatedPlayer(winner.getName().getString());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Constants.LOGGER.error("Error handling battle victory event for Battle Clone", e);
            }
            return Unit.INSTANCE;
        });
    }

    private void registerPokemonDefeatListener() {
        // A battle counts as a clone battle if any actor's name maps to a clone. Its ID and every
        // matching clone actor's UUID are stored, then every Pokémon of every actor is marked
        // protected.
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.HIGHEST, event -> {
            try {
                PokemonBattle battle = event.getBattle();
                boolean isBattleCloneBattle = false;

                for (var actor : battle.getActors()) {
                    String actorName = actor.getName().getString();
                    BattleCloneEntity battleClone = CobblemonSecretBaseTrainer.getBattleClone(actorName);

                    if (battleClone != null) {
                        isBattleCloneBattle = true;
                        battleCloneBattleIds.add(battle.getBattleId());
                        battleCloneActorUUIDs.add(actor.getUuid());

                    }
                }

                // If it's a Battle Clone battle, mark all Pokemon as protected
                if (isBattleCloneBattle) {
                    for (var actor : battle.getActors()) {
                        for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                            Pokemon effectedPokemon = battlePokemon.getEffectedPokemon();
                            pokemonInBattleCloneBattles.add(effectedPokemon.getUuid());
                        }
                    }
                }
            } catch (Exception e) {
                Constants.LOGGER.error("[BATTLE_CLONE] Error tracking Battle Clone in battle start", e);
            }
            return Unit.INSTANCE;
        });

        // For a protected Pokémon, the event is cancelled only when the received stack is empty
        // and the returned one is not. Events where a new item arrives, or where both stacks are
        // empty, go through.
        CobblemonEvents.HELD_ITEM_PRE.subscribe(Priority.HIGHEST, event -> {
            try {
                Pokemon pokemon = event.getPokemon();
                UUID pokemonUuid = pokemon.getUuid();

                boolean isProtected = pokemonInBattleCloneBattles.contains(pokemonUuid);

                if (isProtected) {
                    // Prevent a protected Pokemon from losing its held item without getting one back
                    if (event.getReceiving().method_7960() && !event.getReturning().method_7960()) {
                        event.cancel();
                    }
                }
            } catch (Exception e) {
                Constants.LOGGER.error("[BATTLE_CLONE] Error handling held item pre event", e);
            }
            return Unit.INSTANCE;
        });

        // Loot is blocked for any Pokémon entity whose battle ID is in battleCloneBattleIds. This
        // check uses the battle set rather than the per-Pokémon set.
        CobblemonEvents.LOOT_DROPPED.subscribe(Priority.HIGHEST, event -> {
            try {
                class_1309 entity = event.getEntity();
                if (entity instanceof com.cobblemon.mod.common.entity.pokemon.PokemonEntity pokemonEntity) {
                    Pokemon pokemon = pokemonEntity.getPokemon();
                    UUID battleId = pokemonEntity.getBattleId();

                    if (battleId != null && battleCloneBattleIds.contains(battleId)) {
                        event.cancel();
                    }
                }
            } catch (Exception e) {
                Constants.LOGGER.error("[BATTLE_CLONE] Error handling loot dropped event", e);
            }
            return Unit.INSTANCE;
        });

        // When a protected Pokémon faints, its held item is cleared, but only if it has a live
        // entity whose owner UUID is null and the item is not already empty.
        CobblemonEvents.POKEMON_FAINTED.subscribe(Priority.HIGHEST, event -> {
            try {
                Pokemon pokemon = event.getPokemon();
                UUID pokemonUuid = pokemon.getUuid();

                boolean isProtected = pokemonInBattleCloneBattles.contains(pokemonUuid);

                if (isProtected) {
                    PokemonEntity pokemonEntity = pokemon.getEntity();
                    if (pokemonEntity != null) {
                        UUID ownerUUID = pokemonEntity.method_6139();
                        if (ownerUUID == null) {
                            var currentItem = pokemon.heldItem();
                            if (!currentItem.method_7960()) {
                                // Try reflection first
                                try {
                                    // The reflective write sets the heldItem field directly to
                                    // class_1799.field_8037. If the field is missing or cannot be
                                    // written, swapHeldItem with the same stack and flags false,
                                    // true is used instead.
                                    java.lang.reflect.Field heldItemField = pokemon.getClass().getDeclaredField("heldItem");
                                    heldItemField.setAccessible(true);
                                    heldItemField.set(pokemon, class_1799.field_8037);
                                } catch (Exception reflectError) {
                                    pokemon.swapHeldItem(class_1799.field_8037, false, true);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Constants.LOGGER.error("[BATTLE_CLONE] Error handling Pokemon fainted event", e);
            }
            return Unit.INSTANCE;
        });

        // Releases the protection tracking for the finished battle. If that throws, all three sets
        // are emptied, which also drops the tracking for every other clone battle still running.
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.LOWEST, event -> {
            try {
                releaseBattleCloneTracking(event.getBattle());
            } catch (Exception e) {
                Constants.LOGGER.error("[BATTLE_CLONE] Error in BATTLE_VICTORY cleanup", e);
                battleCloneBattleIds.clear();
                battleCloneActorUUIDs.clear();
                pokemonInBattleCloneBattles.clear();
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Called from the victory listener and from endStuckBattle. Membership is read before the ID
     * is removed, because only a battle that was tracked has its Pokémon unprotected. Actor UUIDs
     * are removed for every actor either way, and a repeated call for the same battle finds the ID
     * gone and leaves the Pokémon set unchanged.
     */
    private static void releaseBattleCloneTracking(PokemonBattle battle) {
        boolean wasBattleCloneBattle = battleCloneBattleIds.contains(battle.getBattleId());

        battleCloneBattleIds.remove(battle.getBattleId());

        for (var actor : battle.getActors()) {
            battleCloneActorUUIDs.remove(actor.getUuid());

            if (wasBattleCloneBattle) {
                for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                    Pokemon pokemon = battlePokemon.getEffectedPokemon();
                    pokemonInBattleCloneBattles.remove(pokemon.getUuid());
                }
            }

            if (wasBattleCloneBattle && actor.getType() == ActorType.PLAYER) {
            }
        }
    }

    private void registerCloneBattleXpModifier() {
        // Scales experience only for Pokémon in the protection set, so both sides of a clone
        // battle are affected. Math.round rounds halves up, for example 137 XP at 0.5 gives 68.5
        // and then 69.
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.subscribe(Priority.NORMAL, event -> {
            try {
                Pokemon pokemon = event.getPokemon();
                if (pokemonInBattleCloneBattles.contains(pokemon.getUuid())) {
                    // Use server config multiplier
                    double multiplier = ServerConfig.get().getCloneBattleXpMultiplier();
                    int originalXp = event.getExperience();
                    int modifiedXp = (int) Math.round(originalXp * multiplier);

                    event.setExperience(modifiedXp);

                    // The debug line is written only when the multiplier lowers XP; a multiplier
                    // of 1.0 or more changes the value silently.
                    if (multiplier < 1.0) {
                        Constants.LOGGER.debug("[BATTLE_CLONE] XP modified for clone battle: {} -> {} ({}x multiplier)",
                            originalXp, modifiedXp, multiplier);
                    }
                }
            } catch (Exception e) {
                Constants.LOGGER.error("[BATTLE_CLONE] Error modifying XP for clone battle", e);
            }
            return Unit.INSTANCE;
        });

        // Logs the multiplier as it stands at registration, which can differ from the value each
        // event reads later.
        Constants.LOGGER.info("Registered Battle Clone XP modifier (server config: {}x)",
            ServerConfig.get().getCloneBattleXpMultiplier());
    }

    /**
     * Holds one battle's stuck-detection state. lastTurnChangeTime and lastKnownTurn are written
     * by the tick handler and resetBattleTimer, while the other three fields are fixed at
     * construction.
     */
    public static class BattleTimerData {
        public final UUID battleId;
        public final UUID playerUUID;
        public final String cloneName;
        public long lastTurnChangeTime;
        public int lastKnownTurn;

        public BattleTimerData(UUID battleId, UUID playerUUID, String cloneName) {
            this.battleId = battleId;
            this.playerUUID = playerUUID;
            this.cloneName = cloneName;
            this.lastTurnChangeTime = System.currentTimeMillis();
            // -1 sits below any real turn number, so the first successful turn read always counts
            // as a change and restarts the clock.
            this.lastKnownTurn = -1;
        }

        public long getSecondsSinceLastTurnChange() {
            // Integer division truncates, for example 4999 ms since the last change gives 4
            // seconds.
            return (System.currentTimeMillis() - lastTurnChangeTime) / 1000;
        }
    }
}
