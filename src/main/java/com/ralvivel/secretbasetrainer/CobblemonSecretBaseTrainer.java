package com.ralvivel.secretbasetrainer;

import com.ralvivel.secretbasetrainer.config.BattleCloneConfigFileManager;
import com.ralvivel.secretbasetrainer.config.ServerConfig;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds process-wide static state for battles started by clones, keyed by battle UUID; every
 * per-battle map is cleared together only through untrackBattle.
 */
public class CobblemonSecretBaseTrainer {
    public static final String MOD_ID = "cobblemon_secret_base_trainer";
    public static final Logger LOGGER = LoggerFactory.getLogger("Cobblemon Secret Base Trainer");

    // Map to store BattleClone entities using their trainer OT as the key
    private static final Map<String, BattleCloneEntity> TRAINER_TO_CLONE_MAP = new ConcurrentHashMap<>();
    // Map to store BattleClone entities using their battle UUID as the key
    private static final Map<UUID, BattleCloneEntity> BATTLE_ID_TO_CLONE_MAP = new ConcurrentHashMap<>();
    // Map to track battle difficulty by battle ID
    private static final Map<UUID, String> BATTLE_DIFFICULTY_MAP = new ConcurrentHashMap<>();
    // Map to track whether a battle has Tera disabled
    private static final Map<UUID, Boolean> BATTLE_NO_TERA_MAP = new ConcurrentHashMap<>();
    // Map to track whether a battle has Dynamax disabled
    private static final Map<UUID, Boolean> BATTLE_NO_DYNAMAX_MAP = new ConcurrentHashMap<>();
    // Map to track if selective Tera restriction is enabled for each battle
    private static final Map<UUID, Boolean> BATTLE_TERA_SLOT_RESTRICTION_ENABLED = new ConcurrentHashMap<>();
    // Map to track if selective Dynamax restriction is enabled for each battle
    private static final Map<UUID, Boolean> BATTLE_DYNAMAX_SLOT_RESTRICTION_ENABLED = new ConcurrentHashMap<>();
    // Map to track which party slots are allowed to use Tera for each battle
    // Only used when BATTLE_TERA_SLOT_RESTRICTION_ENABLED is true
    private static final Map<UUID, Set<Integer>> BATTLE_ALLOWED_TERA_SLOTS = new ConcurrentHashMap<>();
    // Map to track which party slots are allowed to use Dynamax for each battle
    // Only used when BATTLE_DYNAMAX_SLOT_RESTRICTION_ENABLED is true
    private static final Map<UUID, Set<Integer>> BATTLE_ALLOWED_DYNAMAX_SLOTS = new ConcurrentHashMap<>();
    // Map to track Pokemon UUID to party slot for each battle
    // This allows us to check if a specific Pokemon can use gimmicks
    private static final Map<UUID, Map<UUID, Integer>> BATTLE_CLONE_POKEMON_SLOT_MAP = new ConcurrentHashMap<>();
    // Map to track music file name for each battle
    private static final Map<UUID, String> BATTLE_MUSIC_MAP = new ConcurrentHashMap<>();
    // Set to track which battle IDs were registered by this mod
    private static final Set<UUID> TRACKED_BATTLES = ConcurrentHashMap.newKeySet();

    /**
     * Stays null until initWithConfig runs, and ensureConfigDirectories does nothing while it is
     * null.
     */
    private static Path configDir; // Stores the config directory path

    public static void init() {
        LOGGER.info("Initializing Cobblemon Secret Base Trainer - Common");

        // Register entities, items, and other game content deferred registers
        ModContent.init();
    }

    /**
     * Initialize the mod with the configuration directory.
     *
     * @param configDirectory The config directory (config/)
     */
    public static void initWithConfig(Path configDirectory) {
        // Must be set before the directory setup below, which reads configDir and returns early if
        // it is null.
        configDir = configDirectory;
        // Loads the server config before the directories are created, so config loading cannot
        // depend on the music or skins folders existing.
        ServerConfig.load(configDir);
        ensureConfigDirectories();
        init();
    }

    /**
     * Ensures the required config directories exist for music and skins.
     * This allows users to populate them with their own files at any time.
     */
    public static void ensureConfigDirectories() {
        if (configDir == null) {
            return;
        }

        // Layout is configDir/MOD_ID/music and configDir/MOD_ID/skins.
        Path modConfigDir = configDir.resolve(MOD_ID);
        Path musicDir = modConfigDir.resolve("music");
        Path skinsDir = modConfigDir.resolve("skins");

        // Each directory is created in its own try, so a failure on music still lets skins be
        // created and the config file be checked.
        try {
            Files.createDirectories(musicDir);
        } catch (Exception e) {
            LOGGER.warn("Failed to create music directory: {}", e.getMessage());
        }

        try {
            Files.createDirectories(skinsDir);
        } catch (Exception e) {
            LOGGER.warn("Failed to create skins directory: {}", e.getMessage());
        }

        BattleCloneConfigFileManager.ensureFileExists();
        LOGGER.info("Ensured Secret Base Trainer config directories: music={}, skins={}", musicDir, skinsDir);
    }

    /**
     * Get the config directory path.
     *
     * @return The config directory, or null if not initialized
     */
    public static Path getConfigDir() {
        return configDir;
    }

    /**
     * Register a BattleClone entity in the lookup map
     * @param trainerOT The trainer OT (Original Trainer) name
     * @param entity The BattleClone entity
     */
    public static void registerBattleClone(String trainerOT, BattleCloneEntity entity) {
        // A later clone with the same trainerOT replaces the earlier one, since the map holds one
        // clone per name.
        TRAINER_TO_CLONE_MAP.put(trainerOT, entity);
    }

    /**
     * Unregister a BattleClone entity from the lookup map
     * @param trainerOT The trainer OT (Original Trainer) name
     */
    public static void unregisterBattleClone(String trainerOT) {
        // Only the name is matched, so this removes whichever clone was last registered under it.
        TRAINER_TO_CLONE_MAP.remove(trainerOT);
    }

    /**
     * Get a BattleClone entity by trainer OT
     * @param trainerOT The trainer OT (Original Trainer) name
     * @return The BattleClone entity, or null if not found
     */
    public static BattleCloneEntity getBattleClone(String trainerOT) {
        return TRAINER_TO_CLONE_MAP.get(trainerOT);
    }

    /**
     * Register a BattleClone as the source of a specific battle
     * @param battleId The battle UUID
     * @param clone The BattleClone entity that started the battle
     */
    public static void registerBattleCloneForBattle(java.util.UUID battleId, BattleCloneEntity clone) {
        // Null keys or values are dropped here, because ConcurrentHashMap rejects nulls.
        if (battleId == null || clone == null) {
            return;
        }
        BATTLE_ID_TO_CLONE_MAP.put(battleId, clone);
    }

    /**
     * Get the BattleClone entity that started a specific battle
     * @param battleId The battle UUID
     * @return The BattleClone entity that started this battle, or null if not found
     */
    public static BattleCloneEntity getBattleCloneForBattle(java.util.UUID battleId) {
        if (battleId == null) {
            return null;
        }
        return BATTLE_ID_TO_CLONE_MAP.get(battleId);
    }

    /**
     * Unregister a battle from the tracking map
     * @param battleId The battle UUID
     */
    public static void unregisterBattleCloneForBattle(java.util.UUID battleId) {
        if (battleId == null) {
            return;
        }
        BATTLE_ID_TO_CLONE_MAP.remove(battleId);
    }

    /**
     * Register battle difficulty for a specific battle
     * @param battleId The battle UUID
     * @param difficulty Trainer difficulty
     */
    public static void registerBattleDifficulty(java.util.UUID battleId, String difficulty) {
        // Only this registration adds the battle to TRACKED_BATTLES; the other register methods
        // leave isTrackedBattle false. A null battleId throws here, because ConcurrentHashMap
        // rejects null keys.
        BATTLE_DIFFICULTY_MAP.put(battleId, difficulty);
        TRACKED_BATTLES.add(battleId);
    }

    /**
     * Register whether a battle has Tera disabled
     * @param battleId The battle UUID
     * @param noTera Whether Tera is disabled for this battle
     */
    public static void registerBattleNoTera(java.util.UUID battleId, boolean noTera) {
        // No null guard, so a null battleId throws.
        BATTLE_NO_TERA_MAP.put(battleId, noTera);
    }

    /**
     * Register whether a battle has Dynamax disabled
     * @param battleId The battle UUID
     * @param noDynamax Whether Dynamax is disabled for this battle
     */
    public static void registerBattleNoDynamax(java.util.UUID battleId, boolean noDynamax) {
        BATTLE_NO_DYNAMAX_MAP.put(battleId, noDynamax);
    }

    /**
     * Register selective gimmick restrictions for a battle.
     * When enabled, specific Pokemon (by UUID) can be restricted from using gimmicks.
     *
     * @param battleId               The battle UUID
     * @param pokemonSlotMap         Map of Pokemon UUID to party slot position
     * @param teraRestrictionEnabled Whether selective Tera restriction is enabled
     * @param allowedTeraSlots       Set of slot positions allowed to use Tera (only used if teraRestrictionEnabled)
     * @param dynamaxRestrictionEnabled Whether selective Dynamax restriction is enabled
     * @param allowedDynamaxSlots    Set of slot positions allowed to use Dynamax (only used if dynamaxRestrictionEnabled)
     */
    public static void registerBattleGimmickSlotRestrictions(java.util.UUID battleId,
                                                              Map<java.util.UUID, Integer> pokemonSlotMap,
                                                              boolean teraRestrictionEnabled,
                                                              Set<Integer> allowedTeraSlots,
                                                              boolean dynamaxRestrictionEnabled,
                                                              Set<Integer> allowedDynamaxSlots) {
        // Store the Pokemon UUID to slot mapping
        BATTLE_CLONE_POKEMON_SLOT_MAP.put(battleId, pokemonSlotMap != null ? new HashMap<>(pokemonSlotMap) : Map.of());

        // Store the restriction enabled flags
        BATTLE_TERA_SLOT_RESTRICTION_ENABLED.put(battleId, teraRestrictionEnabled);
        // Both flags are always written, so a later call for the same battle overwrites both
        // restrictions, not just one.
        BATTLE_DYNAMAX_SLOT_RESTRICTION_ENABLED.put(battleId, dynamaxRestrictionEnabled);

        // Store the allowed slot sets
        BATTLE_ALLOWED_TERA_SLOTS.put(battleId, allowedTeraSlots != null ? new HashSet<>(allowedTeraSlots) : Set.of());
        // Inputs are copied, so later changes by the caller do not affect the stored sets; null
        // becomes an empty set, which blocks every mapped slot once the restriction is on.
        BATTLE_ALLOWED_DYNAMAX_SLOTS.put(battleId, allowedDynamaxSlots != null ? new HashSet<>(allowedDynamaxSlots) : Set.of());
    }

    /**
     * Register the music file name for a specific battle
     * @param battleId The battle UUID
     * @param musicFileName The music file name (e.g., "example.ogg"), or null/empty to not track music
     */
    public static void registerBattleMusic(java.util.UUID battleId, String musicFileName) {
        // With no music, nothing is stored and getBattleMusic returns null for this battle.
        if (musicFileName == null || musicFileName.isEmpty()) {
            // Null/empty music = don't track this battle for music
            return;
        }
        BATTLE_MUSIC_MAP.put(battleId, musicFileName);
        LOGGER.info("Registered battle music for battle {}: {}", battleId, musicFileName);
    }

    /**
     * Get the music file name for a specific battle
     * @param battleId The battle UUID
     * @return The music file name, or null if music not set
     */
    public static String getBattleMusic(java.util.UUID battleId) {
        // Throws on a null battleId, because ConcurrentHashMap.get rejects null keys.
        return BATTLE_MUSIC_MAP.get(battleId);
    }

    /**
     * Get battle difficulty for a specific battle
     * @param battleId The battle UUID
     * @return Trainer difficulty, or null if not tracked
     */
    public static String getBattleDifficulty(java.util.UUID battleId) {
        return BATTLE_DIFFICULTY_MAP.get(battleId);
    }

    /**
     * Check if a battle has Tera disabled
     * @param battleId The battle UUID
     * @return true if Tera is disabled for this battle
     */
    public static boolean isNoTeraBattle(java.util.UUID battleId) {
        // An unregistered battle counts as Tera allowed. A null battleId throws here rather than
        // returning false.
        return BATTLE_NO_TERA_MAP.getOrDefault(battleId, false);
    }

    /**
     * Check if a battle has Dynamax disabled
     * @param battleId The battle UUID
     * @return true if Dynamax is disabled for this battle
     */
    public static boolean isNoDynamaxBattle(java.util.UUID battleId) {
        // An unregistered battle counts as Dynamax allowed; a null battleId throws, as with Tera.
        return BATTLE_NO_DYNAMAX_MAP.getOrDefault(battleId, false);
    }

    /**
     * Check if a specific Pokemon is allowed to use Tera in this battle.
     *
     * @param battleId    The battle UUID
     * @param pokemonUuid The UUID of the Pokemon to check
     * @return true if this Pokemon can use Tera, false if restricted
     */
    public static boolean isTeraAllowedForPokemon(java.util.UUID battleId, java.util.UUID pokemonUuid) {
        // Answers only the per-slot rule; the battle-wide no-Tera flag is checked separately
        // through isNoTeraBattle.
        return isGimmickAllowedForPokemon(battleId, pokemonUuid,
                BATTLE_TERA_SLOT_RESTRICTION_ENABLED, BATTLE_ALLOWED_TERA_SLOTS);
    }

    /**
     * Check if a specific Pokemon is allowed to use Dynamax/Gigantamax in this battle.
     *
     * @param battleId    The battle UUID
     * @param pokemonUuid The UUID of the Pokemon to check
     * @return true if this Pokemon can use Dynamax, false if restricted
     */
    public static boolean isDynamaxAllowedForPokemon(java.util.UUID battleId, java.util.UUID pokemonUuid) {
        return isGimmickAllowedForPokemon(battleId, pokemonUuid,
                BATTLE_DYNAMAX_SLOT_RESTRICTION_ENABLED, BATTLE_ALLOWED_DYNAMAX_SLOTS);
    }

    /**
     * Internal helper to check if a gimmick is allowed for a specific Pokemon.
     * Looks up the slot from the UUID mapping and checks against allowed slots.
     */
    private static boolean isGimmickAllowedForPokemon(java.util.UUID battleId,
                                                       java.util.UUID pokemonUuid,
                                                       Map<java.util.UUID, Boolean> restrictionEnabledMap,
                                                       Map<java.util.UUID, Set<Integer>> allowedSlotsMap) {
        // Every path allows the gimmick except when restriction is on and the Pokemon has a mapped
        // slot missing from the allowed set.
        if (battleId == null || pokemonUuid == null) {
            return true; // Allow if no battle context or no Pokemon UUID
        }

        // Check if restriction is enabled for this battle and gimmick type
        if (!restrictionEnabledMap.getOrDefault(battleId, false)) {
            // A missing flag counts as disabled, so battles with no slot registration are
            // unrestricted.
            return true; // Restriction not enabled, allow gimmick
        }

        // Get the Pokemon's slot from the UUID mapping
        Map<java.util.UUID, Integer> slotMap = BATTLE_CLONE_POKEMON_SLOT_MAP.get(battleId);
        // An empty slot map allows everything, even with restriction on and an empty allowed set.
        if (slotMap == null || slotMap.isEmpty()) {
            // No slot mapping for this battle - allow gimmicks
            return true;
        }

        // Pokemon absent from the map, such as the opponent's, are never restricted by this check.
        Integer slot = slotMap.get(pokemonUuid);
        if (slot == null) {
            // Pokemon UUID not found in mapping (might not be a BattleClone Pokemon) - allow gimmicks
            return true;
        }

        // Check if this slot is in the allowed set
        Set<Integer> allowedSlots = allowedSlotsMap.getOrDefault(battleId, Set.of());
        // Example: allowed set {0, 2}; a Pokemon mapped to slot 2 is allowed, one mapped to slot 1
        // is not.
        return allowedSlots.contains(slot);
    }

    /**
     * Check if a battle was registered as tracked by this mod
     * @param battleId The battle UUID
     * @return true if this battle is tracked, false otherwise
     */
    public static boolean isTrackedBattle(java.util.UUID battleId) {
        // Becomes true only after registerBattleDifficulty; other registrations alone do not track
        // a battle.
        return TRACKED_BATTLES.contains(battleId);
    }

    /**
     * Remove a battle and all its data from tracking
     * @param battleId The battle UUID
     */
    public static void untrackBattle(java.util.UUID battleId) {
        // Clean up all battle-related data
        BATTLE_DIFFICULTY_MAP.remove(battleId);
        // Every per-battle map is cleared here, including the clone lookup, so a new per-battle
        // map must also be removed here or its entries outlive the battle.
        BATTLE_NO_TERA_MAP.remove(battleId);
        BATTLE_NO_DYNAMAX_MAP.remove(battleId);
        BATTLE_TERA_SLOT_RESTRICTION_ENABLED.remove(battleId);
        BATTLE_DYNAMAX_SLOT_RESTRICTION_ENABLED.remove(battleId);
        BATTLE_ALLOWED_TERA_SLOTS.remove(battleId);
        BATTLE_ALLOWED_DYNAMAX_SLOTS.remove(battleId);
        BATTLE_CLONE_POKEMON_SLOT_MAP.remove(battleId);
        BATTLE_MUSIC_MAP.remove(battleId);
        BATTLE_ID_TO_CLONE_MAP.remove(battleId);
        // Removed last, so isTrackedBattle stays true until the battle's data above is gone.
        TRACKED_BATTLES.remove(battleId);
    }
}
