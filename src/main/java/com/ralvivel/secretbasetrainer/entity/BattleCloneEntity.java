/*
 * Keeps a player-placed battle clone on the server. It copies the owner's party into a TrainerNPC,
 * stores every setting both in a plain field and in a tracked data entry, saves them through the
 * tag read/write overrides, and starts RCTApi battles from four entry points: right-click, the
 * challenge screen, co-op queueing and the line-of-sight scan on each tick. Dialogue runs are
 * per-player state spread over several UUID-keyed maps, which clearActiveDialogueState clears
 * together. resolveBattleOutcome then records wins, losses, rewards, cooldowns and linked defeats.
 * Each persistent setter ends in markPersistentDataDirty, and a configured clone with random
 * walking enabled replaces itself with a walking clone entity.
 */
package com.ralvivel.secretbasetrainer.entity;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.ai.config.RCTBattleAIConfig;
import com.gitlab.srcmc.rctapi.api.battle.BattleRules;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerBag;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;
import com.gitlab.srcmc.rctapi.api.util.Text;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.audio.MusicFileIndex;
import com.ralvivel.secretbasetrainer.battle.CloneCoopMatchmaking;
import com.ralvivel.secretbasetrainer.config.BattleCloneConfigFileManager;
import com.ralvivel.secretbasetrainer.config.ServerConfig;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueOption;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueUtils;
import com.ralvivel.secretbasetrainer.item.BattleCloneItem;
import com.ralvivel.secretbasetrainer.network.BattleMusicPacket;
import com.ralvivel.secretbasetrainer.network.CloseCloneBattleScreenPacket;
import com.ralvivel.secretbasetrainer.network.CloseDialoguePacket;
import com.ralvivel.secretbasetrainer.network.OpenCloneBattleScreenPacket;
import com.ralvivel.secretbasetrainer.network.OpenCloneConfigPacket;
import com.ralvivel.secretbasetrainer.network.OpenDialoguePacket;
import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import com.ralvivel.secretbasetrainer.progression.CloneLinkProgressSavedData;
import com.ralvivel.secretbasetrainer.progression.CloneLinkUtils;
import com.ralvivel.secretbasetrainer.registry.ModContent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1277;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5455;

/**
 * Custom non-living entity that represents an NPC for Pokémon battles.
 *
 * Server-side entity that restores a configurable battle clone from saved NBT. Most settings are
 * kept twice, once in a field and once in a tracked data entry, so every load step writes both to
 * keep them in step.
 */
public class BattleCloneEntity extends class_1297 {

    /**
     * Tracked data keys registered against this class. Each one needs a matching default in the
     * data-builder override below. The getters that check the client flag read these keys rather
     * than the plain fields, so a value written only to a field never reaches that branch.
     */
    private static final class_2940<String> OWNER_NAME = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    /**
     * Holds the RCTApi format enum name, such as GEN_9_DOUBLES. It stays empty until configure
     * runs, and startConfiguredBattle refuses to start while it is blank.
     */
    private static final class_2940<String> BATTLE_FORMAT = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    /**
     * Only configure sets this to true, unless the saved Configured key loads it. While it is
     * false, non-owners get the "not configured" message and neither random walking nor
     * line-of-sight battles run.
     */
    private static final class_2940<Boolean> CONFIGURED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    /**
     * Defaults to an empty Optional, which getOwnerUUID turns into null. A null owner means no
     * player counts as the owner for the interaction, co-op and line-of-sight checks.
     */
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13313);
    /**
     * Cached label that the name override returns. refreshDisplayNameFromOwnerAndCustomName
     * recomputes it, and a saved DisplayName overwrites it on load.
     */
    private static final class_2940<String> DISPLAY_NAME = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    // Skin texture captured from the owner player's profile at spawn time.
    private static final class_2940<String> OWNER_TEXTURE_VALUE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    /**
     * Optional texture signature. When it is blank, buildCachedOwnerProfile creates the textures
     * property without a signature.
     */
    private static final class_2940<String> OWNER_TEXTURE_SIGNATURE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    // Facing yaw the clone was placed with.
    private static final class_2940<Float> CLONE_YAW = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13320);
    /**
     * Turns on the level cap check in validateChallengerRestrictions. The cap itself is
     * levelLimit, not a fixed number.
     */
    private static final class_2940<Boolean> LEVEL_50_FORCED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> NO_BAG_ITEMS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> NO_HELD_ITEMS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> MONOTYPE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> NO_LEGENDARY = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    /**
     * Free-text format label. Of all its values, only "Little League" changes validation, by
     * requiring every challenger Pokémon to have an evolution.
     */
    private static final class_2940<String> BATTLE_FORMAT_CUSTOM = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    /**
     * Highest challenger level allowed while LEVEL_50_FORCED is on. For example, with 50, a Lv. 51
     * Pokémon blocks the battle.
     */
    private static final class_2940<Integer> LEVEL_LIMIT = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    /**
     * Compared in lower case by createAIForDifficulty. Any unrecognised text gets the same
     * settings as "medium".
     */
    private static final class_2940<String> AI_DIFFICULTY = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    /**
     * Wins count the clone's victories, and losses count its defeats. resolveBattleOutcome raises
     * losses once per battle that has at least one winning challenger.
     */
    private static final class_2940<Integer> WINS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> LOSSES = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    // Battle cooldown (minutes) - 0 = no cooldown
    private static final class_2940<Integer> BATTLE_COOLDOWN_MINUTES = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    /**
     * When set, a player whose UUID is in defeatedPlayerUuids cannot start another battle against
     * this clone.
     */
    private static final class_2940<Boolean> ONE_WIN_PER_PLAYER = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    /**
     * Line-of-sight battles and co-op battles exclude each other. configure, both setters and the
     * load method all switch line of sight off whenever co-op is on.
     */
    private static final class_2940<Boolean> LINE_OF_SIGHT_BATTLE_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    /**
     * Range in blocks, clamped to 1..32 wherever it is written.
     */
    private static final class_2940<Integer> LINE_OF_SIGHT_BATTLE_RANGE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    /**
     * Once the clone is configured, this flag makes the tick convert it into a walking clone.
     */
    private static final class_2940<Boolean> RANDOM_WALKING_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    /**
     * Clamped to 1..RANDOM_WALKING_MAX_RADIUS, so a request of 50 becomes 32 and 0 becomes 1.
     */
    private static final class_2940<Integer> RANDOM_WALKING_RADIUS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    /**
     * When on, configure forces the stored format to GEN_9_DOUBLES, and interactions open the
     * challenge screen instead of battling directly.
     */
    private static final class_2940<Boolean> COOP_BATTLE_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    /**
     * The flag and the limit together cap how many non-fainted Pokémon a challenger may bring. The
     * cap is the smaller of the limit and the clone's own team size.
     */
    private static final class_2940<Boolean> TEAM_SIZE_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> TEAM_SIZE_LIMIT = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    /**
     * When on, battles are refused while all ten reward slots are empty.
     */
    private static final class_2940<Boolean> REQUIRE_REWARDS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    /**
     * A non-blank custom name replaces "<owner>'s Battle Clone" both as the battle name and as the
     * display name.
     */
    private static final class_2940<String> CUSTOM_NAME = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> SELECTED_SKIN = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    /**
     * Zero means no level adjustment. Only values from 1 to 100 change the battle format, while
     * any positive value turns on level adjustment in the battle rules.
     */
    private static final class_2940<Integer> FORCED_BATTLE_LEVEL = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    /**
     * These flags are passed per battle to the mod's registration calls in finalizeStartedBattle.
     * The slot restrictions use the 1-based positions from buildClonePokemonSlotMap.
     */
    private static final class_2940<Boolean> NO_TERA = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> NO_DYNAMAX = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> TERA_SLOT_RESTRICTION_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DYNAMAX_SLOT_RESTRICTION_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    /**
     * Sorted, comma-separated slot numbers, for example "1,3". Clients decode them with
     * decodeSlotSet.
     */
    private static final class_2940<String> ALLOWED_TERA_SLOTS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> ALLOWED_DYNAMAX_SLOTS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    /**
     * When set, handing out rewards no longer reduces the stacks in the reward inventory.
     */
    private static final class_2940<Boolean> INFINITE_REWARDS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    /**
     * When set, each challenge loads a random team from the saved pool that fits the challengers
     * before validation runs.
     */
    private static final class_2940<Boolean> RANDOM_SAVED_TEAMS_ON_CHALLENGE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    /**
     * Pool names joined with the unit separator character. Clients split this value back into the
     * cached name lists.
     */
    private static final class_2940<String> RANDOM_SAVED_TEAM_POOL_NAMES = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> REMATCH_SAVED_TEAM_POOL_NAMES = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    /**
     * Sound id or file reference. For this mod's music namespace, resolveBattleMusicFileName maps
     * it to a file name before sending.
     */
    private static final class_2940<String> BATTLE_MUSIC = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    /**
     * Commands stored after trimming and truncation to MAX_REWARD_COMMAND_LENGTH. They run through
     * executeDialogueCommand for winners and for losers.
     */
    private static final class_2940<String> REWARD_WIN_COMMAND = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> REWARD_LOSS_COMMAND = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    /**
     * When set, the win command runs at most once per player UUID.
     */
    private static final class_2940<Boolean> REWARD_WIN_COMMAND_ONE_PER_PLAYER = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    /**
     * With this on, the interact dialogue starts the battle after the 1-based line
     * BATTLE_DIALOGUE_START_LINE is answered.
     */
    private static final class_2940<Boolean> START_BATTLE_AFTER_DIALOGUE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> BATTLE_DIALOGUE_START_LINE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    /**
     * Victory dialogue settings. After a win, dialogue restarts at the given 1-based line, with
     * once-per-player filtering ignored and no battle afterwards.
     */
    private static final class_2940<Boolean> VICTORY_DIALOGUE_ON_WIN = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> VICTORY_DIALOGUE_START_LINE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> LINE_OF_SIGHT_VICTORY_DIALOGUE_ON_WIN = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> LINE_OF_SIGHT_VICTORY_DIALOGUE_START_LINE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    /**
     * Dialogue lists serialised with CloneDialogueUtils. "[]" means no dialogue.
     */
    private static final class_2940<String> DIALOGUE_CONFIG_JSON = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> LINE_OF_SIGHT_DIALOGUE_CONFIG_JSON = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    /**
     * Link progression. A clone with a link id grants that id to winners, and a clone with
     * required ids refuses players who lack any of them.
     */
    private static final class_2940<String> LINK_ID = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> REQUIRED_DEFEAT_LINK_IDS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> REQUIRED_DEFEATS_LOCKED_MESSAGE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    /**
     * Caps both saved team pools. Importing stops at 30 entries, and addTeamToRandomPool drops the
     * oldest entry once a 31st is added.
     */
    private static final int MAX_SAVED_TEAM_POOL = 30;
    /**
     * Reward commands longer than this, after trimming, are cut to their first 512 characters.
     */
    private static final int MAX_REWARD_COMMAND_LENGTH = 512;

    /**
     * Command names whose first argument holds the species. They are used only to pick a preview
     * species for dialogue options.
     */
    private static final Set<String> GIVE_POKEMON_COMMANDS = Set.of("givepokemon", "pokegive");
    /**
     * Variants whose first argument is a target, so species parsing starts at the second argument.
     */
    private static final Set<String> GIVE_POKEMON_OTHER_COMMANDS = Set.of("givepokemonother", "pokegiveother");
    /**
     * Keys removed when a configuration is copied onto another clone. The target keeps its own
     * owner identity, skin, statistics, per-player progress, facing, walking anchor and display
     * name.
     */
    private static final Set<String> COPIED_CONFIG_EXCLUDED_KEYS = Set.of(
            "OwnerUUID",
            "OwnerName",
            "OwnerTextureValue",
            "OwnerTextureSignature",
            "Wins",
            "Losses",
            "BattleCooldowns",
            "DefeatedPlayers",
            "DefeatedPlayerUUIDs",
            "RewardWinCommandAwardedPlayerUUIDs",
            "DialogueOncePerPlayerSeen",
            "CloneYaw",
            "RandomWalkingAnchorX",
            "RandomWalkingAnchorY",
            "RandomWalkingAnchorZ",
            "DisplayName");
    /**
     * A narrower list for config files. Owner, skin, facing and anchor survive the round trip
     * through a file, but statistics and per-player progress do not.
     */
    private static final Set<String> CONFIG_FILE_EXCLUDED_KEYS = Set.of(
            "Wins",
            "Losses",
            "BattleCooldowns",
            "DefeatedPlayers",
            "DefeatedPlayerUUIDs",
            "RewardWinCommandAwardedPlayerUUIDs",
            "DialogueOncePerPlayerSeen",
            "DisplayName");

    /**
     * Healed copies of Pokémon, never the owner's live party objects. List position plus one is
     * the slot number that the Tera and Dynamax restrictions refer to.
     */
    private List<Pokemon> clonedTeam = new ArrayList<>();
    /**
     * Ten slots: slot 0 holds the guaranteed reward and slots 1 to 9 form the bonus pool, from
     * which one random slot pays out per winner.
     */
    private class_1277 rewardInventory = new class_1277(10) {
        @Override
        public void method_5432(class_1657 player) {
            // The rewards menu's close: what the owner put in or took out reaches the save.
            markPersistentDataDirty();
        }
    };
    // Single reward item for battles
    private class_1799 rewardItem = class_1799.field_8037;
    // Cooldown end time (epoch millis) per player
    private Map<UUID, Long> battleCooldowns = new HashMap<>();
    /**
     * Cooldown length in minutes. Zero or less disables cooldown checks entirely, but keeps the
     * stored battleCooldowns entries.
     */
    private int battleCooldownMinutes = 0;
    private boolean oneWinPerPlayer = false;
    private boolean lineOfSightBattleEnabled = false;
    /**
     * Default range of 6 blocks, matching the tracked default.
     */
    private int lineOfSightBattleRange = 6;
    private boolean randomWalkingEnabled = false;
    private int randomWalkingRadius = 4;
    /**
     * NaN marks an unset anchor. ensureRandomWalkingAnchorInitialized replaces all three values
     * with the current position when any of them is not finite, so NaN is never saved.
     */
    private double randomWalkingAnchorX = Double.NaN;
    private double randomWalkingAnchorY = Double.NaN;
    private double randomWalkingAnchorZ = Double.NaN;
    /**
     * resetRandomWalkingTarget clears the target and sets the idle counter. The counter starts at
     * 25 plus a random 0..35, so between 25 and 60 ticks.
     */
    private class_243 randomWalkingTarget = null;
    private int randomWalkingTargetCooldown = 0;
    private boolean coopBattleEnabled = false;
    /**
     * Game time until which each player is skipped by the line-of-sight scan. Entries at or before
     * the current time are removed at the start of every scan.
     */
    private final Map<UUID, Long> lineOfSightRetryTicks = new HashMap<>();
    /**
     * Half width of the trigger strip in front of the clone, so the strip is 1.6 blocks wide.
     */
    private static final double LINE_OF_SIGHT_HALF_WIDTH = 0.8;
    /**
     * Upper bound for the walking radius in configure and in the load method.
     */
    private static final int RANDOM_WALKING_MAX_RADIUS = 32;
    /**
     * These two values give the idle time set by resetRandomWalkingTarget.
     */
    private static final int RANDOM_WALKING_MIN_IDLE_TICKS = 25;
    private static final int RANDOM_WALKING_IDLE_VARIANCE_TICKS = 35;
    private static final double RANDOM_WALKING_SPEED = 0.6;

    /**
     * createTrainer rebuilds this whenever the team or the configuration changes. It stays null
     * until a non-empty team exists on a server level.
     */
    private TrainerNPC trainer;
    private boolean level50Forced = false;
    private boolean noBagItems = false;
    private boolean noHeldItems = false;
    private boolean monotype = false;
    private boolean noLegendary = false;
    /**
     * Count of Pokémon in clonedTeam, or the saved TeamSize after loading. It caps valid gimmick
     * slot numbers and the challenger team-size limit.
     */
    private int teamSize = 0;
    private boolean teamSizeEnabled = false; // When true, teamSize limits battle participation
    private int teamSizeLimit = 6; // Numeric limit for team size
    private boolean requireRewards = false;
    private boolean noTera = false;
    private boolean noDynamax = false;
    private boolean teraSlotRestrictionEnabled = false;
    private boolean dynamaxSlotRestrictionEnabled = false;
    /**
     * Server-side slot sets, 1-based. They are synced as encoded strings through
     * ALLOWED_TERA_SLOTS and ALLOWED_DYNAMAX_SLOTS.
     */
    private final Set<Integer> allowedTeraSlots = new HashSet<>();
    private final Set<Integer> allowedDynamaxSlots = new HashSet<>();
    private boolean infiniteRewards = false;
    private boolean randomSavedTeamsOnChallenge = false;
    private String battleMusic = "";
    private String rewardWinCommand = "";
    private String rewardLossCommand = "";
    private boolean rewardWinCommandOnePerPlayer = false;
    /**
     * UUIDs of players who already got the one-per-player win command. The set is cleared when the
     * command text changes or the flag is switched on.
     */
    private final Set<UUID> rewardWinCommandAwardedPlayers = new HashSet<>();
    private boolean startBattleAfterDialogue = false;
    /**
     * 1-based line after which a battle starts. It is clamped to the current number of interact
     * entries.
     */
    private int battleDialogueStartLine = 1;
    private boolean victoryDialogueOnWin = false;
    private int victoryDialogueStartLine = 1;
    private boolean lineOfSightVictoryDialogueOnWin = false;
    private int lineOfSightVictoryDialogueStartLine = 1;
    private String linkId = "";
    /**
     * Normalised link ids that a challenger must already hold. Entries equal to this clone's own
     * link id are removed through normalizeRequiredDefeatIds.
     */
    private final List<String> requiredDefeatLinkIds = new ArrayList<>();
    private String requiredDefeatsLockedMessage = "";

    /**
     * Only the exact label "Little League" has an effect in validation.
     */
    private String battleFormatCustom = "Custom Rules";
    private int levelLimit = 50; // Default level limit for Level 50 battles
    private String aiDifficulty = "Medium"; // RCTApi AI difficulty

    // Battle tracking
    private int wins = 0;
    /**
     * Incremented only through incrementLosses, and written to tracked data at the same time.
     */
    private int losses = 0;
    private UUID currentBattleId = null; // Track the specific RCT battle this clone is in
    private List<String> defeatedPlayers = new ArrayList<>(); // Names of defeated players
    /**
     * Source of truth for the one-win-per-player lock, for rematch pool selection and for skipping
     * players in the line-of-sight scan. The name list is kept only for display.
     */
    private final Set<UUID> defeatedPlayerUuids = new HashSet<>();

    /**
     * Parallel lists. Entry i of a JSON pool is one team, stored as Pokémon JSON strings, and
     * entry i of the matching name list is its label.
     */
    private final List<List<String>> savedTeamPoolJson = new ArrayList<>();
    private final List<String> savedTeamPoolNames = new ArrayList<>();
    /**
     * The rematch pool is used only when every challenger has already beaten the clone.
     */
    private final List<List<String>> rematchSavedTeamPoolJson = new ArrayList<>();
    private final List<String> rematchSavedTeamPoolNames = new ArrayList<>();

    /**
     * Interact dialogue and line-of-sight dialogue, kept separately. Indexes into these lists are
     * the step numbers sent to clients.
     */
    private final List<CloneDialogueEntry> dialogueEntries = new ArrayList<>();
    private final List<CloneDialogueEntry> lineOfSightDialogueEntries = new ArrayList<>();
    /**
     * The step currently shown to each player. handleDialogueChoice ignores any answer whose step
     * does not match this value.
     */
    private final Map<UUID, Integer> activeDialogueSteps = new HashMap<>();
    /**
     * Per-player flags describing the running dialogue: which list it uses, whether a battle
     * follows, whether that battle is suppressed, the step that starts the battle, the step to
     * skip, and whether once-per-player lines are ignored. They are all set together in
     * startDialogueForPlayer.
     */
    private final Set<UUID> activeLineOfSightDialoguePlayers = new HashSet<>();
    private final Set<UUID> forceBattleAfterDialoguePlayers = new HashSet<>();
    private final Set<UUID> suppressConfiguredBattleAfterDialoguePlayers = new HashSet<>();
    private final Map<UUID, Integer> battleAfterDialogueStepPlayers = new HashMap<>();
    private final Map<UUID, Integer> excludedDialogueStepPlayers = new HashMap<>();
    private final Set<UUID> ignoreOncePerPlayerDialoguePlayers = new HashSet<>();
    /**
     * Once-per-player entry keys that each player has been shown. The keys come from
     * getDialogueEntryKey, are pruned whenever the dialogue lists change, and are saved under
     * DialogueOncePerPlayerSeen.
     */
    private final Map<UUID, Set<String>> oncePerPlayerDialogueSeenKeys = new HashMap<>();
    /**
     * Victory dialogue waiting to open, with ticks left per player. The companion map records
     * whether the line-of-sight list should be preferred.
     */
    private final Map<UUID, Integer> pendingVictoryDialogueTicks = new HashMap<>();
    private final Map<UUID, Boolean> pendingVictoryDialogueLineOfSight = new HashMap<>();
    /**
     * Remembers per battle whether it came from the line-of-sight trigger, so the outcome can pick
     * the matching victory dialogue.
     */
    private final Map<UUID, Boolean> battleLineOfSightContextByBattleId = new HashMap<>();

    /**
     * Set on the first server tick, after the stored config file has been applied and the clone
     * registered with the file manager.
     */
    private boolean cloneConfigFileRegistered = false;
    /**
     * Delay in ticks before a configured walking clone may convert again. It counts down once per
     * server tick.
     */
    private int randomWalkingResumeCooldownTicks = 0;
    /**
     * Set just before the clone removes itself during conversion, so that removal does not delete
     * the clone's config file.
     */
    private boolean suppressConfigFileRemoval = false;
    /**
     * One second at 20 ticks per second between a win and the victory dialogue.
     */
    private static final int VICTORY_DIALOGUE_DELAY_TICKS = 20;

    /**
     * Constructor used by the entity type and by world loading. The tracked defaults from the
     * builder apply until the load method or the spawn constructor sets real values.
     */
    public BattleCloneEntity(class_1299<? extends BattleCloneEntity> entityType, class_1937 level) {
        super(entityType, level);
        this.field_5960 = false;
    }

    /**
     * Spawn without a given facing, which uses yaw 0.
     */
    public BattleCloneEntity(class_3218 level, class_3222 owner, class_243 pos) {
        this(level, owner, pos, 0f);
    }

    /**
     * Spawn constructor. Owner data is written first because createTrainer names the trainer
     * through getBattleName, which falls back to the owner name. The position is set before
     * createTrainer because the hidden trainer entity is placed at the clone's position.
     */
    public BattleCloneEntity(class_3218 level, class_3222 owner, class_243 pos, float yaw) {
        this(ModContent.BATTLE_CLONE_ENTITY.get(), level);
        this.field_6011.method_12778(OWNER_UUID, Optional.of(owner.method_5667()));
        this.field_6011.method_12778(OWNER_NAME, owner.method_5477().getString());
        this.field_6011.method_12778(BATTLE_FORMAT, "");
        this.field_6011.method_12778(CONFIGURED, false);
        // Placeholder name shown until the clone is configured
        this.field_6011.method_12778(DISPLAY_NAME, "Right-Click to Configure Battle Clone");
        // Keep the facing the clone was placed with
        this.field_6011.method_12778(CLONE_YAW, yaw);
        // Sets all yaw values at once so the clone faces the placement direction from its first
        // tick.
        this.applyCloneYaw(yaw);
        this.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
        // Anchor for random walking is the spawn position
        this.initializeRandomWalkingAnchor(pos);

        // Clone the player's current team
        clonePlayerTeam(owner);

        // Capture the owner's skin so the clone can render it
        cacheOwnerTextureProperty(owner);

        // Create the trainer
        createTrainer();
    }

    /**
     * Copy the first 'textures' Property of the owner's GameProfile into the
     * synced data. Missing textures are logged as warnings, exceptions as errors.
     */
    private void cacheOwnerTextureProperty(class_3222 owner) {
        // Every failure path only logs, so a clone can still be created without a skin. The tick
        // retries when the value is still blank.
        try {
            GameProfile profile = owner.method_7334();
            if (profile == null) {
                CobblemonSecretBaseTrainer.LOGGER.warn("[BattleClone] GameProfile is null for owner {} at clone creation.", owner.method_5477().getString());
                return;
            }
            // A profile can hold several "textures" properties. Only the first one is cached.
            Property textures = profile.getProperties().get("textures").stream().findFirst().orElse(null);
            if (textures == null) {
                CobblemonSecretBaseTrainer.LOGGER.warn("[BattleClone] No 'textures' property found for owner {} at clone creation (will retry).", owner.method_5477().getString());
                return;
            }
            String value = textures.value();
            if (value == null || value.isBlank()) {
                CobblemonSecretBaseTrainer.LOGGER.warn("[BattleClone] Texture value is null or blank for owner {}", owner.method_5477().getString());
                return;
            }
            // The value is stored before the signature. A blank signature leaves the tracked
            // signature at its current value.
            this.field_6011.method_12778(OWNER_TEXTURE_VALUE, value);
            String sig = textures.signature();
            if (sig != null && !sig.isBlank()) {
                this.field_6011.method_12778(OWNER_TEXTURE_SIGNATURE, sig);
            }
        } catch (Throwable t) {
            CobblemonSecretBaseTrainer.LOGGER.error("[BattleClone] Exception while caching texture for owner {}: {}", owner.method_5477().getString(), t.getMessage());
        }
    }

    /** Skin texture cached at clone creation. */
    public String getOwnerTextureValue() {
        return this.field_6011.method_12789(OWNER_TEXTURE_VALUE);
    }

    public String getOwnerTextureSignature() {
        return this.field_6011.method_12789(OWNER_TEXTURE_SIGNATURE);
    }

    /** Helper: encode a slot set into a sorted, comma-separated string for synced data. */
    private static String encodeSlotSet(Set<Integer> slots) {
        // Null or empty input gives "". Entries that are zero or negative are skipped, so {3, 0,
        // 1} encodes as "1,3".
        if (slots == null || slots.isEmpty()) return "";
        List<Integer> sorted = new ArrayList<>(slots);
        Collections.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (Integer s : sorted) {
            if (s == null || s <= 0) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(s);
        }
        return sb.toString();
    }

    /** Helper: decode a comma-separated slot string back into a set. Empty, malformed and non-positive entries are ignored. */
    private static Set<Integer> decodeSlotSet(String encoded) {
        // Example: "2, x,,-1,4" decodes to {2, 4}. The bad token, the empty token and the negative
        // number are all dropped.
        Set<Integer> out = new HashSet<>();
        if (encoded == null || encoded.isBlank()) return out;
        for (String token : encoded.split(",")) {
            if (token == null || token.isBlank()) continue;
            try {
                int n = Integer.parseInt(token.trim());
                if (n > 0) out.add(n);
            } catch (NumberFormatException ignored) { }
        }
        return out;
    }

    /** Sanitize a raw slot list; slots outside [1, max(1, maxSlots)] are dropped. */
    private static Set<Integer> sanitizeSlotSet(List<Integer> rawSlots, int maxSlots) {
        // A non-positive maxSlots still allows slot 1. For example, [0, 2, 7] with maxSlots 6
        // gives {2}, and [1] with maxSlots 0 gives {1}.
        Set<Integer> out = new HashSet<>();
        if (rawSlots == null || rawSlots.isEmpty()) return out;
        int cap = Math.max(1, maxSlots);
        for (Integer raw : rawSlots) {
            if (raw == null) continue;
            int s = raw;
            if (s < 1 || s > cap) continue;
            out.add(s);
        }
        return out;
    }

    /** Drop stored slot indices that are no longer within the current team size and sync the result. */
    private void pruneGimmickSlotSelections() {
        // Uses at least 1 as the cap, so shrinking the team to three Pokémon removes slot
        // selections 4 to 6. Both tracked strings are rewritten so clients see the pruned sets.
        int cap = Math.max(1, teamSize);
        allowedTeraSlots.removeIf(s -> s == null || s < 1 || s > cap);
        allowedDynamaxSlots.removeIf(s -> s == null || s < 1 || s > cap);
        this.field_6011.method_12778(ALLOWED_TERA_SLOTS, encodeSlotSet(allowedTeraSlots));
        this.field_6011.method_12778(ALLOWED_DYNAMAX_SLOTS, encodeSlotSet(allowedDynamaxSlots));
    }

    /** Build a UUID -> 1-based slot index mapping for the cloned team. */
    private Map<UUID, Integer> buildClonePokemonSlotMap() {
        // A null Pokémon or UUID is skipped but its position still counts, so slot numbers always
        // equal list position plus one.
        Map<UUID, Integer> map = new HashMap<>();
        for (int i = 0; i < clonedTeam.size(); i++) {
            Pokemon p = clonedTeam.get(i);
            if (p == null) continue;
            UUID u = p.getUuid();
            if (u == null) continue;
            map.put(u, i + 1);
        }
        return map;
    }

    /**
     * Rebuilds a profile only from cached data, with no lookup. Without a texture value it returns
     * null. A missing owner id or name is replaced by a constant id or an empty name, and any
     * exception also yields null.
     */
    public GameProfile buildCachedOwnerProfile() {
        String value = getOwnerTextureValue();
        if (value == null || value.isBlank()) return null;
        try {
            UUID id = getOwnerUUID();
            String name = getOwnerName();
            GameProfile p = new GameProfile(id != null ? id : new UUID(0L, 0L), name != null ? name : "");
            String sig = getOwnerTextureSignature();
            if (sig != null && !sig.isBlank()) {
                p.getProperties().put("textures", new Property("textures", value, sig));
            } else {
                p.getProperties().put("textures", new Property("textures", value));
            }
            return p;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Apply the yaw to the view direction, head, body and previous yaw.
     */
    private void applyCloneYaw(float yaw) {
        // All four values are set because the tick re-applies the same yaw every tick to keep the
        // facing fixed.
        this.method_36456(yaw);
        this.method_5847(yaw);
        this.method_5636(yaw);
        this.field_5982 = yaw;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // These defaults are what a client sees before any update arrives, and what an entity
        // built from the type holds before loading.
        builder.method_56912(OWNER_NAME, "");
        builder.method_56912(BATTLE_FORMAT, "");
        builder.method_56912(CONFIGURED, false);
        builder.method_56912(OWNER_UUID, Optional.empty());
        builder.method_56912(DISPLAY_NAME, "Battle Clone");
        
        // Owner appearance
        builder.method_56912(OWNER_TEXTURE_VALUE, "");
        builder.method_56912(OWNER_TEXTURE_SIGNATURE, "");
        builder.method_56912(CLONE_YAW, 0.0f);
        
        // Battle configuration
        builder.method_56912(LEVEL_50_FORCED, false);
        builder.method_56912(NO_BAG_ITEMS, false);
        builder.method_56912(NO_HELD_ITEMS, false);
        builder.method_56912(MONOTYPE, false);
        builder.method_56912(NO_LEGENDARY, false);
        builder.method_56912(BATTLE_FORMAT_CUSTOM, "Custom Rules");
        builder.method_56912(LEVEL_LIMIT, 50);
        builder.method_56912(AI_DIFFICULTY, "Medium");
        
        // Win/Loss tracking
        builder.method_56912(WINS, 0);
        builder.method_56912(LOSSES, 0);
        builder.method_56912(BATTLE_COOLDOWN_MINUTES, 0);
        builder.method_56912(ONE_WIN_PER_PLAYER, false);

        // Battle trigger
        builder.method_56912(LINE_OF_SIGHT_BATTLE_ENABLED, false);
        builder.method_56912(LINE_OF_SIGHT_BATTLE_RANGE, 6);

        // Movement
        builder.method_56912(RANDOM_WALKING_ENABLED, false);
        builder.method_56912(RANDOM_WALKING_RADIUS, 4);

        // Multi-battle
        builder.method_56912(COOP_BATTLE_ENABLED, false);
        builder.method_56912(TEAM_SIZE_ENABLED, false);
        builder.method_56912(TEAM_SIZE_LIMIT, 6);
        builder.method_56912(REQUIRE_REWARDS, false);
        
        // Name, skin, restrictions, rewards
        builder.method_56912(CUSTOM_NAME, "");
        builder.method_56912(SELECTED_SKIN, "");
        builder.method_56912(FORCED_BATTLE_LEVEL, 0);
        builder.method_56912(NO_TERA, false);
        builder.method_56912(NO_DYNAMAX, false);
        builder.method_56912(TERA_SLOT_RESTRICTION_ENABLED, false);
        builder.method_56912(DYNAMAX_SLOT_RESTRICTION_ENABLED, false);
        builder.method_56912(ALLOWED_TERA_SLOTS, "");
        builder.method_56912(ALLOWED_DYNAMAX_SLOTS, "");
        builder.method_56912(INFINITE_REWARDS, false);
        builder.method_56912(RANDOM_SAVED_TEAMS_ON_CHALLENGE, false);
        builder.method_56912(RANDOM_SAVED_TEAM_POOL_NAMES, "");
        builder.method_56912(REMATCH_SAVED_TEAM_POOL_NAMES, "");
        builder.method_56912(BATTLE_MUSIC, "");
        builder.method_56912(REWARD_WIN_COMMAND, "");
        builder.method_56912(REWARD_LOSS_COMMAND, "");
        builder.method_56912(REWARD_WIN_COMMAND_ONE_PER_PLAYER, false);

        // Dialogue settings
        builder.method_56912(START_BATTLE_AFTER_DIALOGUE, false);
        builder.method_56912(BATTLE_DIALOGUE_START_LINE, 1);
        builder.method_56912(VICTORY_DIALOGUE_ON_WIN, false);
        builder.method_56912(VICTORY_DIALOGUE_START_LINE, 1);
        builder.method_56912(LINE_OF_SIGHT_VICTORY_DIALOGUE_ON_WIN, false);
        builder.method_56912(LINE_OF_SIGHT_VICTORY_DIALOGUE_START_LINE, 1);
        builder.method_56912(DIALOGUE_CONFIG_JSON, "[]");
        builder.method_56912(LINE_OF_SIGHT_DIALOGUE_CONFIG_JSON, "[]");
        builder.method_56912(LINK_ID, "");
        builder.method_56912(REQUIRED_DEFEAT_LINK_IDS, "");
        builder.method_56912(REQUIRED_DEFEATS_LOCKED_MESSAGE, "");
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // The same fixed 0.6 by 1.8 box for every pose.
        return class_4048.method_18384(0.6f, 1.8f);
    }

    /**
     * Only non-null party slots are copied, so gaps close up. Slots 0, 2 and 5 filled give
     * teamSize 3 and slot numbers 1 to 3. Each copy is healed while the player's own Pokémon stay
     * untouched, and stale gimmick slot selections are pruned afterwards.
     */
    private void clonePlayerTeam(class_3222 player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        clonedTeam.clear();
        teamSize = 0;
        
        for (int i = 0; i < party.size(); i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon != null) {
                Pokemon clonedPokemon = new Pokemon();
                clonedPokemon.copyFrom(pokemon);
                clonedPokemon.heal();
                clonedTeam.add(clonedPokemon);
                teamSize++;
            }
        }

        pruneGimmickSlotSelections();
    }

    /**
     * Returns without touching trainer when the team is empty or the level is not a server level,
     * so an earlier trainer stays in place.
     */
    private void createTrainer() {
        if (clonedTeam.isEmpty()) {
            return;
        }
        if (!(method_37908() instanceof class_3218)) {
            return;
        }

        class_3218 serverLevel = (class_3218) method_37908();
        Pokemon[] team = clonedTeam.toArray(new Pokemon[0]);
        TrainerBag bag = new TrainerBag();
        // A hidden entity that stands in for the trainer. It is positioned at the clone and named
        // after it, and is not added to the level here.
        class_1642 dummyEntity = new class_1642(class_1299.field_6051, serverLevel);
        dummyEntity.method_33574(this.method_19538());
        dummyEntity.method_5684(true);
        dummyEntity.method_5977(true);
        dummyEntity.method_5803(true);
        dummyEntity.method_5648(true);
        dummyEntity.method_5665(class_2561.method_43470(getBattleName()));
        dummyEntity.method_5880(false);

        RCTBattleAI battleAI = createAIForDifficulty(aiDifficulty);
        trainer = new TrainerNPC(Text.literal(getBattleName()), team, bag, battleAI, dummyEntity);
        // Registered under the current battle name. Removal unregisters by the name at that time,
        // so a rename in between leaves the old entry.
        CobblemonSecretBaseTrainer.registerBattleClone(getBattleName(), this);
    }

    
    /**
     * Creates an AI instance based on difficulty level.
     * Uses RCTBattleAIConfig to configure the AI's behavior.
     */
    private RCTBattleAI createAIForDifficulty(String difficulty) {
        // Example: "HARD" is lower-cased to "hard" and gets move bias 0.9, status 0.8, switch 0.8,
        // item 0.9 and select margin 0.1. Each step up raises the biases and narrows the margin.
        RCTBattleAIConfig.Builder configBuilder = new RCTBattleAIConfig.Builder();
        
        // Configure AI based on difficulty
        switch (difficulty.toLowerCase()) {
            case "easy" -> {
                configBuilder
                    .withMoveBias(0.3)
                    .withStatusMoveBias(0.2)
                    .withSwitchBias(0.2)
                    .withItemBias(0.2)
                    .withMaxSelectMargin(0.3);
            }
            case "medium" -> {
                configBuilder
                    .withMoveBias(0.6)
                    .withStatusMoveBias(0.5)
                    .withSwitchBias(0.5)
                    .withItemBias(0.6)
                    .withMaxSelectMargin(0.2);
            }
            case "hard" -> {
                configBuilder
                    .withMoveBias(0.9)
                    .withStatusMoveBias(0.8)
                    .withSwitchBias(0.8)
                    .withItemBias(0.9)
                    .withMaxSelectMargin(0.1);
            }
            case "extreme" -> {
                configBuilder
                    .withMoveBias(1.0)
                    .withStatusMoveBias(1.0)
                    .withSwitchBias(1.0)
                    .withItemBias(1.0)
                    .withMaxSelectMargin(0.05);
            }
            default -> {
                // Default to Medium
                configBuilder
                    .withMoveBias(0.6)
                    .withStatusMoveBias(0.5)
                    .withSwitchBias(0.5)
                    .withItemBias(0.6)
                    .withMaxSelectMargin(0.2);
            }
        }
        
        return new RCTBattleAI(configBuilder.build());
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // All right-click handling goes through handleInteraction.
        return handleInteraction(player, hand);
    }

    private class_1269 handleInteraction(class_1657 player, class_1268 hand) {
        // Everything happens on the server, only for server players. Client calls and other
        // players fall through and return the same result without doing anything.
        if (!method_37908().field_9236 && player instanceof class_3222 serverPlayer) {
            class_1799 heldItem = player.method_5998(hand);
            UUID ownerUUID = getOwnerUUID();
            boolean isOwner = ownerUUID != null && ownerUUID.equals(player.method_5667());
            boolean canAdminConfigureOthers = ServerConfig.get().canAdminsEditOtherClones();

            // Copying a clone's configuration onto a held clone item needs permission level 2 even
            // for the owner. A non-owner also needs the admin edit option. An empty copy tag falls
            // through to the normal interaction.
            if (heldItem.method_7909() instanceof BattleCloneItem) {
                if (!serverPlayer.method_5687(2)) {
                    serverPlayer.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.copy_requires_op"));
                    return class_1269.field_5814;
                }

                if (isOwner || canAdminConfigureOthers) {
                    class_2487 copiedConfig = createCopiedConfigurationTag();
                    if (!copiedConfig.method_33133()) {
                        BattleCloneItem.setCopiedCloneConfig(heldItem, copiedConfig);
                        serverPlayer.method_31548().method_5431();
                        serverPlayer.field_7498.method_7623();
                        serverPlayer.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.copy_success"));
                        return class_1269.field_5812;
                    }
                }
            }
            
            // Owners always configure. Others configure only with permission level 2 and the admin
            // edit option, and they never challenge by right-clicking.
            boolean canConfigure = isOwner || (serverPlayer.method_5687(2) && canAdminConfigureOthers);

            if (canConfigure) {
                NetworkHelper.sendToClient(serverPlayer, new OpenCloneConfigPacket(this.method_5628()));
                return class_1269.field_5812;
            }

            if (!this.field_6011.method_12789(CONFIGURED)) {
                player.method_43496(class_2561.method_43470("This Battle Clone hasn't been configured yet!"));
                return class_1269.field_5814;
            }

            // Configured dialogues take precedence; the dialogue flow decides whether a battle follows
            if (hasConfiguredDialogues()) {
                startInteractionDialogueForPlayer(serverPlayer);
                return class_1269.field_5812;
            }

            // Co-op clones ask first: fight solo or join the co-op queue.
            if (isCoopBattleEnabled()) {
                openBattleChallengeScreen(serverPlayer);
                return class_1269.field_5812;
            }

            // sendWarnings is true, so missing format or team is reported to the player. A plain
            // interaction is never treated as line-of-sight.
            startConfiguredBattle(serverPlayer, true, false);
            return class_1269.field_5812;
        }

        return class_1269.field_5812;
    }

    @Override
    public class_2561 method_5477() {
        // Uses the cached display name, not getBattleName, so it follows DISPLAY_NAME as last
        // synced or loaded.
        return class_2561.method_43470(getCloneDisplayName());
    }

    @Override
    public boolean method_5733() {
        return true;
    }

    /**
     * A clone never asks to be removed for being far from players.
     */
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    private static void stripExcludedConfigurationKeys(class_2487 tag, Set<String> excludedKeys) {
        // Removing a key that is not in the tag has no effect, so the same list works on partial
        // tags.
        if (tag == null || tag.method_33133()) {
            return;
        }

        for (String excludedKey : excludedKeys) {
            tag.method_10551(excludedKey);
        }
    }

    private static void stripExcludedCopiedConfigurationKeys(class_2487 tag) {
        stripExcludedConfigurationKeys(tag, COPIED_CONFIG_EXCLUDED_KEYS);
    }

    private static void stripExcludedConfigFileKeys(class_2487 tag) {
        stripExcludedConfigurationKeys(tag, CONFIG_FILE_EXCLUDED_KEYS);
    }

    /**
     * Exports the saved state without the keys excluded from copied configurations.
     */
    public class_2487 createCopiedConfigurationTag() {
        // Serialises through the normal save method and then strips, so any key the save method
        // writes is copied unless it is listed in COPIED_CONFIG_EXCLUDED_KEYS.
        class_2487 tag = new class_2487();
        method_5652(tag);
        stripExcludedCopiedConfigurationKeys(tag);
        return tag;
    }

    /**
     * Imports a copied configuration, ignoring the keys excluded from copied configurations.
     */
    public void applyCopiedConfiguration(class_2487 copiedConfigTag) {
        // Loading through the normal load method also applies its reset-when-absent rules, so keys
        // missing from the copy reset those settings here. The display name is recomputed because
        // DisplayName is one of the stripped keys.
        if (copiedConfigTag == null || copiedConfigTag.method_33133()) {
            return;
        }

        class_2487 sanitizedTag = copiedConfigTag.method_10553();
        stripExcludedCopiedConfigurationKeys(sanitizedTag);
        method_5749(sanitizedTag);
        refreshDisplayNameFromOwnerAndCustomName();
        markPersistentDataDirty();
    }

    /**
     * Exports the saved state without the keys excluded from config files.
     */
    public class_2487 createPersistentConfigurationTagForFile() {
        // Keeps the owner, skin, facing and anchor, so a clone rebuilt from the file stays tied to
        // the same owner and spot.
        class_2487 tag = new class_2487();
        method_5652(tag);
        stripExcludedConfigFileKeys(tag);
        return tag;
    }

    /**
     * Exports ALL entity fields without stripping.
     */
    public class_2487 createFullStateTag() {
        class_2487 tag = new class_2487();
        method_5652(tag);
        return tag;
    }

    public void setRandomWalkingResumeCooldownTicks(int ticks) {
        // Negative values become 0, which lets walking resume on the next check.
        randomWalkingResumeCooldownTicks = Math.max(0, ticks);
    }

    public class_243 getRandomWalkingAnchorPosition() {
        // Ensures the anchor first, so a clone with no anchor yet uses its current position rather
        // than NaN.
        ensureRandomWalkingAnchorInitialized();
        return new class_243(randomWalkingAnchorX, randomWalkingAnchorY, randomWalkingAnchorZ);
    }

    /**
     * Imports a configuration read from a file, ignoring the keys excluded from config files.
     */
    public void applyPersistentConfigurationTagFromFile(class_2487 configTag) {
        // Same sequence as applyCopiedConfiguration but with the config-file exclusion list. It
        // also calls markPersistentDataDirty, which reports back to the file manager.
        if (configTag == null || configTag.method_33133()) {
            return;
        }

        class_2487 sanitizedTag = configTag.method_10553();
        stripExcludedConfigFileKeys(sanitizedTag);
        method_5749(sanitizedTag);
        refreshDisplayNameFromOwnerAndCustomName();
        markPersistentDataDirty();
    }

    private void refreshDisplayNameFromOwnerAndCustomName() {
        // A non-blank custom name wins. Otherwise the display name becomes the owner name plus "'s
        // Battle Clone".
        String customName = this.field_6011.method_12789(CUSTOM_NAME);
        if (customName != null && !customName.isBlank()) {
            this.field_6011.method_12778(DISPLAY_NAME, customName);
            return;
        }

        this.field_6011.method_12778(DISPLAY_NAME, getOwnerName() + "'s Battle Clone");
    }

    public boolean hasConfiguredDialogues() {
        // Looks only at interact dialogue. Line-of-sight dialogue alone does not change the
        // right-click flow.
        return !dialogueEntries.isEmpty();
    }

    public void queueOrStartCoopBattle(class_3222 player) {
        handleCoopInteraction(player);
    }

    /**
     * A player who is already queued skips the checks, so leaving the queue always works. Checks
     * run only when joining.
     */
    private void handleCoopInteraction(class_3222 player) {
        if (player == null) {
            return;
        }

        boolean alreadyQueued = CloneCoopMatchmaking.isQueuedForClone(player, this);
        if (!alreadyQueued && !canQueueForCoop(player, true)) {
            return;
        }

        // The result is read in this order: left the queue, queued and waiting, or matched with a
        // partner.
        CloneCoopMatchmaking.ToggleResult result = CloneCoopMatchmaking.toggleQueue(player, this);
        if (result.state() == CloneCoopMatchmaking.QueueState.LEFT_QUEUE) {
            player.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.coop.left_queue"));
            return;
        }

        if (result.state() == CloneCoopMatchmaking.QueueState.QUEUED) {
            player.method_43496(class_2561.method_43469(
                "message.cobblemon-secret-base-trainer.coop.waiting",
                CloneCoopMatchmaking.getQueueTimeoutSeconds()
            ).method_27692(class_124.field_1060));
            return;
        }

        class_3222 partner = result.partner();
        // A match without a partner object is reported as still waiting.
        if (partner == null) {
            player.method_43496(class_2561.method_43469(
                "message.cobblemon-secret-base-trainer.coop.waiting",
                CloneCoopMatchmaking.getQueueTimeoutSeconds()
            ).method_27692(class_124.field_1060));
            return;
        }

        // The partner is re-checked without warnings to the partner. Only the player who triggered
        // the match is told the partner is unavailable.
        if (!canQueueForCoop(partner, false)) {
            player.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.coop.partner_unavailable"));
            return;
        }

        startCoopBattle(player, partner);
    }

    /**
     * Example: with battleDialogueStartLine 3, answering step 2 starts the battle. If the victory
     * line would exclude that same step, the exclusion is dropped so the battle step stays
     * reachable. When the battle-after option is off, battleAfterStep is -1.
     */
    private void startInteractionDialogueForPlayer(class_3222 player) {
        int desiredStartStep = 0;
        int battleAfterStep = startBattleAfterDialogue
            ? java.lang.Math.max(0, battleDialogueStartLine - 1)
            : -1;
        int excludedStep = getPostWinExcludedStep(false);
        if (excludedStep == battleAfterStep) {
            excludedStep = -1;
        }

        startDialogueForPlayer(player, false, false, false, false, desiredStartStep, excludedStep, battleAfterStep);
    }

    // Index of the victory dialogue step to skip, or -1 when none applies
    private int getPostWinExcludedStep(boolean useLineOfSightDialogue) {
        // Example: victoryDialogueStartLine 4 with three entries gives candidate 3, which is out
        // of range, so nothing is excluded.
        List<CloneDialogueEntry> activeEntries = useLineOfSightDialogue ? lineOfSightDialogueEntries : dialogueEntries;
        if (activeEntries.isEmpty()) {
            return -1;
        }

        boolean enabled = useLineOfSightDialogue ? lineOfSightVictoryDialogueOnWin : victoryDialogueOnWin;
        if (!enabled) {
            return -1;
        }

        int candidate = useLineOfSightDialogue ? lineOfSightVictoryDialogueStartLine - 1 : victoryDialogueStartLine - 1;
        return candidate >= 0 && candidate < activeEntries.size() ? candidate : -1;
    }

    /**
     * Convenience overloads that fill the remaining arguments with "no flags, start at 0, no
     * excluded or battle step".
     */
    private void startDialogueForPlayer(class_3222 player) {
        startDialogueForPlayer(player, false, false, false, false, 0, -1, -1);
    }

    private void startDialogueForPlayer(class_3222 player, boolean forceBattleAfterDialogue, boolean useLineOfSightDialogue) {
        startDialogueForPlayer(player, forceBattleAfterDialogue, useLineOfSightDialogue, false, false, 0, -1, -1);
    }

    private void startDialogueForPlayer(class_3222 player, boolean forceBattleAfterDialogue, boolean useLineOfSightDialogue, boolean ignoreOncePerPlayer) {
        startDialogueForPlayer(player, forceBattleAfterDialogue, useLineOfSightDialogue, ignoreOncePerPlayer, false, 0, -1, -1);
    }

    /**
     * Replaces any earlier per-player flags with the given ones. Out-of-range step indexes are
     * stored as absent. If no step is eligible, the flags are cleared again and a forced battle
     * starts at once, without warnings, unless suppression is on.
     */
    private void startDialogueForPlayer(
            class_3222 player,
            boolean forceBattleAfterDialogue,
            boolean useLineOfSightDialogue,
            boolean ignoreOncePerPlayer,
            boolean suppressConfiguredBattleAfterDialogue,
            int desiredStartStep,
            int excludedStepIndex,
            int battleAfterStepIndex) {
        List<CloneDialogueEntry> activeEntries = useLineOfSightDialogue ? lineOfSightDialogueEntries : dialogueEntries;
        if (activeEntries.isEmpty()) {
            return;
        }

        UUID playerId = player.method_5667();
        if (forceBattleAfterDialogue) {
            forceBattleAfterDialoguePlayers.add(playerId);
        } else {
            forceBattleAfterDialoguePlayers.remove(playerId);
        }
        if (suppressConfiguredBattleAfterDialogue) {
            suppressConfiguredBattleAfterDialoguePlayers.add(playerId);
        } else {
            suppressConfiguredBattleAfterDialoguePlayers.remove(playerId);
        }
        if (battleAfterStepIndex >= 0 && battleAfterStepIndex < activeEntries.size()) {
            battleAfterDialogueStepPlayers.put(playerId, battleAfterStepIndex);
        } else {
            battleAfterDialogueStepPlayers.remove(playerId);
        }
        int sanitizedExcludedStep = -1;
        if (excludedStepIndex >= 0 && excludedStepIndex < activeEntries.size()) {
            sanitizedExcludedStep = excludedStepIndex;
            excludedDialogueStepPlayers.put(playerId, sanitizedExcludedStep);
        } else {
            excludedDialogueStepPlayers.remove(playerId);
        }
        if (useLineOfSightDialogue) {
            activeLineOfSightDialoguePlayers.add(playerId);
        } else {
            activeLineOfSightDialoguePlayers.remove(playerId);
        }
        if (ignoreOncePerPlayer) {
            ignoreOncePerPlayerDialoguePlayers.add(playerId);
        } else {
            ignoreOncePerPlayerDialoguePlayers.remove(playerId);
        }

        // The search starts at desiredStartStep, clamped to at least 0, and skips the excluded
        // step and lines already seen.
        int firstStep = findNextEligibleDialogueStep(playerId, activeEntries, Math.max(0, desiredStartStep), useLineOfSightDialogue, ignoreOncePerPlayer, sanitizedExcludedStep);
        if (firstStep < 0) {
            boolean suppressStartBattle = suppressConfiguredBattleAfterDialoguePlayers.contains(playerId);
            clearActiveDialogueState(playerId);
            if (!suppressStartBattle && forceBattleAfterDialogue) {
                startConfiguredBattle(player, false, useLineOfSightDialogue);
            }
            return;
        }

        // The step is recorded before sending, so a fast answer already matches in
        // handleDialogueChoice.
        activeDialogueSteps.put(playerId, firstStep);
        sendDialogueStep(player, firstStep, activeEntries, useLineOfSightDialogue, ignoreOncePerPlayer);
    }

    public void startDialogueForTest(class_3222 player) {
        startDialogueForTest(player, false);
    }

    /**
     * Lets the editor preview a dialogue. once-per-player lines are ignored and not marked as
     * seen, and no battle is forced afterwards.
     */
    public void startDialogueForTest(class_3222 player, boolean useLineOfSightDialogue) {
        List<CloneDialogueEntry> activeEntries = useLineOfSightDialogue ? lineOfSightDialogueEntries : dialogueEntries;
        if (activeEntries.isEmpty()) {
            player.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.no_dialogue_lines"));
            return;
        }

        startDialogueForPlayer(player, false, useLineOfSightDialogue, true);
    }

    private boolean startVictoryDialogueForPlayer(class_3222 player, boolean preferredLineOfSightDialogue) {
        if (player == null) {
            return false;
        }

        if (preferredLineOfSightDialogue && lineOfSightVictoryDialogueOnWin && !lineOfSightDialogueEntries.isEmpty()) {
            int maxStartStep = lineOfSightDialogueEntries.size() - 1;
            int startStep = Math.max(0, Math.min(maxStartStep, lineOfSightVictoryDialogueStartLine - 1));
            // Once-per-player lines are ignored and a battle afterwards is suppressed, so the
            // winner is not challenged again.
            startDialogueForPlayer(player, false, true, true, true, startStep, -1, -1);
            return activeDialogueSteps.containsKey(player.method_5667());
        }

        if (victoryDialogueOnWin && !dialogueEntries.isEmpty()) {
            int maxStartStep = dialogueEntries.size() - 1;
            int startStep = Math.max(0, Math.min(maxStartStep, victoryDialogueStartLine - 1));
            startDialogueForPlayer(player, false, false, true, true, startStep, -1, -1);
            return activeDialogueSteps.containsKey(player.method_5667());
        }

        return false;
    }

    /**
     * Nothing is queued when neither victory dialogue can run. Scheduling again for the same
     * player restarts the 20-tick wait.
     */
    private void scheduleVictoryDialogueForPlayer(class_3222 player, boolean useLineOfSightDialogue) {
        if (player == null) {
            return;
        }

        boolean canUseLineOfSight = useLineOfSightDialogue && lineOfSightVictoryDialogueOnWin && !lineOfSightDialogueEntries.isEmpty();
        boolean canUseInteract = victoryDialogueOnWin && !dialogueEntries.isEmpty();
        if (!canUseLineOfSight && !canUseInteract) {
            return;
        }

        UUID playerId = player.method_5667();
        pendingVictoryDialogueTicks.put(playerId, VICTORY_DIALOGUE_DELAY_TICKS);
        pendingVictoryDialogueLineOfSight.put(playerId, canUseLineOfSight);
    }

    /**
     * Each tick lowers every count by one. With 20 scheduled, the dialogue opens on the 20th tick,
     * when the count reaches 0.
     */
    private void tickPendingVictoryDialogueQueue(class_3218 serverWorld) {
        if (pendingVictoryDialogueTicks.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, Integer>> iterator = pendingVictoryDialogueTicks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            int ticksRemaining = entry.getValue() - 1;
            if (ticksRemaining > 0) {
                entry.setValue(ticksRemaining);
                continue;
            }

            UUID playerId = entry.getKey();
            // The entry is removed through the iterator before the player lookup, so every path
            // drops it exactly once.
            iterator.remove();

            class_3222 player = serverWorld.method_8503().method_3760().method_14602(playerId);
            // A player who has gone offline or been removed loses the pending dialogue instead of
            // keeping it for later.
            if (player == null || player.method_31481()) {
                pendingVictoryDialogueLineOfSight.remove(playerId);
                continue;
            }

            boolean useLineOfSightDialogue = pendingVictoryDialogueLineOfSight.getOrDefault(playerId, false);
            pendingVictoryDialogueLineOfSight.remove(playerId);
            startVictoryDialogueForPlayer(player, useLineOfSightDialogue);
        }
    }

    /**
     * Steps outside the list or null entries send nothing, which leaves the player's recorded step
     * unchanged.
     */
    private void sendDialogueStep(
            class_3222 player,
            int stepIndex,
            List<CloneDialogueEntry> activeEntries,
            boolean useLineOfSightDialogue,
            boolean ignoreOncePerPlayer) {
        if (stepIndex < 0 || stepIndex >= activeEntries.size()) {
            return;
        }

        CloneDialogueEntry entry = activeEntries.get(stepIndex);
        if (entry == null) {
            return;
        }

        // A once-per-player line counts as seen as soon as it is sent, not when it is answered.
        if (!ignoreOncePerPlayer && entry.oncePerPlayer()) {
            markDialogueEntrySeen(player.method_5667(), entry, useLineOfSightDialogue);
        }

        List<String> options = new ArrayList<>();
        List<String> optionPokemonSpeciesIds = new ArrayList<>();
        for (CloneDialogueOption option : entry.options()) {
            // Blank or null options are left out. optionPokemonSpeciesIds stays index-aligned with
            // options; handleDialogueChoice skips the same options, so the client's indexes match.
            if (option == null || option.text() == null || option.text().isBlank()) {
                continue;
            }
            options.add(option.text());
            optionPokemonSpeciesIds.add(resolvePokemonPreviewSpeciesId(option.command()));
        }

        // Sends the entity id, the battle name, the step, the total step count, the text, the
        // options and a species id per option, which is blank when no preview applies.
        NetworkHelper.sendToClient(
            player,
            new OpenDialoguePacket(
                this.method_5628(),
                getBattleName(),
                stepIndex,
                activeEntries.size(),
                entry.text(),
                options,
                optionPokemonSpeciesIds));
    }

    /**
     * Answers for any step other than the recorded one are dropped, which covers late or repeated
     * packets. A step that no longer exists in the list ends the dialogue and closes the screen.
     */
    public void handleDialogueChoice(class_3222 player, int stepIndex, int optionIndex) {
        UUID playerId = player.method_5667();
        Integer activeStep = activeDialogueSteps.get(playerId);
        if (activeStep == null || activeStep != stepIndex) {
            return;
        }

        boolean useLineOfSightDialogue = activeLineOfSightDialoguePlayers.contains(playerId);
        boolean ignoreOncePerPlayer = ignoreOncePerPlayerDialoguePlayers.contains(playerId);
        List<CloneDialogueEntry> activeEntries = useLineOfSightDialogue ? lineOfSightDialogueEntries : dialogueEntries;
        if (stepIndex < 0 || stepIndex >= activeEntries.size()) {
            clearActiveDialogueState(playerId);
            closeDialogueScreen(player);
            return;
        }

        boolean forceBattleAfterDialogue = forceBattleAfterDialoguePlayers.contains(playerId);
        int configuredBattleAfterStep = battleAfterDialogueStepPlayers.getOrDefault(playerId, -1);
        CloneDialogueEntry entry = activeEntries.get(stepIndex);
        boolean startBattleFromAnswer = false;
        int forcedNextStep = -1;
        boolean endDialogueFromAnswer = false;

        // Uses the same filter as sendDialogueStep, so optionIndex refers to the same option the
        // client displayed.
        List<CloneDialogueOption> shownOptions = entry.options().stream()
            .filter(option -> option != null && option.text() != null && !option.text().isBlank()).toList();
        // An index outside the shown options applies no option effects, and the dialogue just
        // moves to the next step.
        if (optionIndex >= 0 && optionIndex < shownOptions.size()) {
            CloneDialogueOption option = shownOptions.get(optionIndex);
            // The option's command runs first, even when the answer then starts a battle or ends
            // the dialogue.
            if (option != null && option.command() != null && !option.command().isBlank()) {
                executeDialogueCommand(player, option.command());
            }
            if (option != null && option.startBattleOnSelect()) {
                startBattleFromAnswer = true;
            }
            if (option != null) {
                // jumpToLine 0 ends the dialogue, and a positive value jumps to that 1-based line,
                // so 3 goes to step 2. Negative values keep the normal advance.
                if (option.jumpToLine() == 0) {
                    endDialogueFromAnswer = true;
                } else if (option.jumpToLine() > 0) {
                    forcedNextStep = option.jumpToLine() - 1;
                }
            }
        }

        // An answer that starts a battle wins over everything else. The battle-after step is
        // checked next, before any jump or end is applied.
        if (startBattleFromAnswer) {
            clearActiveDialogueState(playerId);
            closeDialogueScreen(player);
            startConfiguredBattle(player, true, useLineOfSightDialogue);
            return;
        }

        if (configuredBattleAfterStep == stepIndex) {
            clearActiveDialogueState(playerId);
            closeDialogueScreen(player);
            startConfiguredBattle(player, true, useLineOfSightDialogue);
            return;
        }

        if (endDialogueFromAnswer) {
            finishDialogue(player, playerId, forceBattleAfterDialogue);
            return;
        }

        // A jump target still goes through the eligibility search, so a target that is excluded or
        // already seen moves to the next eligible step.
        int requestedNextStep = forcedNextStep >= 0 ? forcedNextStep : stepIndex + 1;
        int excludedStep = excludedDialogueStepPlayers.getOrDefault(playerId, -1);
        int nextStep = findNextEligibleDialogueStep(playerId, activeEntries, requestedNextStep, useLineOfSightDialogue, ignoreOncePerPlayer, excludedStep);
        if (nextStep >= 0) {
            activeDialogueSteps.put(playerId, nextStep);
            sendDialogueStep(player, nextStep, activeEntries, useLineOfSightDialogue, ignoreOncePerPlayer);
            return;
        }

        // Running past the last eligible line ends the dialogue like an explicit end.
        finishDialogue(player, playerId, forceBattleAfterDialogue);
    }

    /**
     * The line-of-sight and suppression flags are read before clearing, because
     * clearActiveDialogueState removes them. A battle follows only when forced and not suppressed.
     */
    private void finishDialogue(class_3222 player, UUID playerId, boolean forceBattleAfterDialogue) {
        boolean useLineOfSightDialogue = activeLineOfSightDialoguePlayers.contains(playerId);
        boolean suppressStartBattle = suppressConfiguredBattleAfterDialoguePlayers.contains(playerId);
        clearActiveDialogueState(playerId);
        closeDialogueScreen(player);
        if (!suppressStartBattle && forceBattleAfterDialogue) {
            startConfiguredBattle(player, true, useLineOfSightDialogue);
        }
    }

    /**
     * Tells the client to close the dialogue screen belonging to this entity id.
     */
    private void closeDialogueScreen(class_3222 player) {
        if (player == null) {
            return;
        }
        NetworkHelper.sendToClient(player, new CloseDialoguePacket(this.method_5628()));
    }

    /**
     * Clears only the state of the running dialogue. Pending victory dialogue and seen
     * once-per-player keys are kept.
     */
    private void clearActiveDialogueState(UUID playerId) {
        activeDialogueSteps.remove(playerId);
        activeLineOfSightDialoguePlayers.remove(playerId);
        forceBattleAfterDialoguePlayers.remove(playerId);
        suppressConfiguredBattleAfterDialoguePlayers.remove(playerId);
        battleAfterDialogueStepPlayers.remove(playerId);
        excludedDialogueStepPlayers.remove(playerId);
        ignoreOncePerPlayerDialoguePlayers.remove(playerId);
    }

    /**
     * Reads the format from tracked data. A blank format or an empty team or missing trainer
     * fails, with a message only when sendWarnings is set.
     */
    private boolean startConfiguredBattle(class_3222 player, boolean sendWarnings, boolean useLineOfSightContext) {
        String format = this.field_6011.method_12789(BATTLE_FORMAT);
        if (format == null || format.isBlank()) {
            if (sendWarnings) {
                player.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.no_battle_format"));
            }
            return false;
        }
        if (trainer == null || clonedTeam.isEmpty()) {
            if (sendWarnings) {
                player.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.no_team"));
            }
            return false;
        }
        // The line-of-sight context passed here is stored with the battle and decides which
        // victory dialogue follows.
        return startBattle(player, format, useLineOfSightContext);
    }

    /**
     * No required ids means allowed. Otherwise the world's saved link progress lists the ids the
     * player is missing, and any missing id blocks the battle.
     */
    public boolean canPlayerStartLinkedBattle(class_3222 player, boolean sendMessage) {
        if (player == null) {
            return false;
        }

        List<String> requiredIds = getRequiredDefeatLinkIds();
        if (requiredIds.isEmpty()) {
            return true;
        }

        CloneLinkProgressSavedData progress = CloneLinkProgressSavedData.get(player.field_13995);
        List<String> missingIds = progress.getMissingRequiredIds(player.method_5667(), requiredIds);
        if (missingIds.isEmpty()) {
            return true;
        }

        if (sendMessage) {
            sendMissingRequiredDefeatsMessage(player, missingIds);
        }
        return false;
    }

    /**
     * A non-blank custom lock template, filled with the battle name and missing ids, replaces the
     * translated default message.
     */
    private void sendMissingRequiredDefeatsMessage(class_3222 player, List<String> missingIds) {
        if (player == null || missingIds == null || missingIds.isEmpty()) {
            return;
        }

        String customMessage = CloneLinkUtils.applyLockMessageTemplate(requiredDefeatsLockedMessage, getBattleName(), missingIds);
        if (!customMessage.isBlank()) {
            player.method_43496(class_2561.method_43470(customMessage));
            return;
        }

        player.method_43496(class_2561.method_43469(
                "message.cobblemon-secret-base-trainer.required_defeats_locked",
                CloneLinkUtils.formatIdList(missingIds)).method_27692(class_124.field_1054));
    }

    /**
     * Returns the first index at or after startIndex that is not excluded, not null, and either
     * not once-per-player or not yet seen. It returns -1 when none is left.
     */
    private int findNextEligibleDialogueStep(
            UUID playerId,
            List<CloneDialogueEntry> activeEntries,
            int startIndex,
            boolean useLineOfSightDialogue,
            boolean ignoreOncePerPlayer,
            int excludedStepIndex) {
        for (int i = Math.max(0, startIndex); i < activeEntries.size(); i++) {
            if (i == excludedStepIndex) {
                continue;
            }
            CloneDialogueEntry entry = activeEntries.get(i);
            if (entry == null) {
                continue;
            }
            if (ignoreOncePerPlayer || !entry.oncePerPlayer() || !hasPlayerSeenDialogueEntry(playerId, entry, useLineOfSightDialogue)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lines are never treated as seen while shouldDelayOncePerPlayerUntilWin holds. A stored key
     * with the "won|" prefix counts as seen too.
     */
    private boolean hasPlayerSeenDialogueEntry(UUID playerId, CloneDialogueEntry entry, boolean useLineOfSightDialogue) {
        if (shouldDelayOncePerPlayerUntilWin(playerId, useLineOfSightDialogue)) {
            return false;
        }

        Set<String> seenKeys = oncePerPlayerDialogueSeenKeys.get(playerId);
        if (seenKeys == null || seenKeys.isEmpty()) {
            return false;
        }
        String entryKey = getDialogueEntryKey(entry, useLineOfSightDialogue);
        return seenKeys.contains(entryKey) || seenKeys.contains("won|" + entryKey);
    }

    /**
     * Keys are stored per player. A null player or entry records nothing.
     */
    private void markDialogueEntrySeen(UUID playerId, CloneDialogueEntry entry, boolean useLineOfSightDialogue) {
        if (playerId == null || entry == null) {
            return;
        }
        oncePerPlayerDialogueSeenKeys.computeIfAbsent(playerId, key -> new HashSet<>()).add(getDialogueEntryKey(entry, useLineOfSightDialogue));
    }

    /**
     * Only for interact dialogue with one win per player and a battle after the dialogue. Until
     * the player has beaten the clone, once-per-player lines keep appearing on every attempt.
     */
    private boolean shouldDelayOncePerPlayerUntilWin(UUID playerId, boolean useLineOfSightDialogue) {
        return playerId != null
            && !useLineOfSightDialogue
            && oneWinPerPlayer
            && startBattleAfterDialogue
            && !hasPlayerDefeatedClone(playerId);
    }

    /**
     * The key is built from the list kind, the entry text and each option's fields, joined by
     * control-character separators. Editing any of these produces a new key, so players see the
     * edited line again.
     */
    private String getDialogueEntryKey(CloneDialogueEntry entry, boolean useLineOfSightDialogue) {
        StringBuilder builder = new StringBuilder(useLineOfSightDialogue ? "los|" : "interact|");
        builder.append(entry.text() == null ? "" : entry.text());
        for (CloneDialogueOption option : entry.options()) {
            builder.append('\u001F');
            if (option != null) {
                builder.append(option.text() == null ? "" : option.text());
                builder.append('\u001E');
                builder.append(option.command() == null ? "" : option.command());
                builder.append('\u001D');
                builder.append(option.startBattleOnSelect() ? "1" : "0");
                builder.append('\u001C');
                builder.append(option.jumpToLine());
            }
        }
        return builder.toString();
    }

    /**
     * Keeps only keys of entries that are currently once-per-player, plus their "won|" forms for
     * interact entries. Players left with no keys are removed, and with no such entries at all the
     * whole map is cleared.
     */
    private void pruneOncePerPlayerDialogueSeenKeys() {
        Set<String> validKeys = new HashSet<>();
        for (CloneDialogueEntry entry : dialogueEntries) {
            if (entry == null || !entry.oncePerPlayer()) {
                continue;
            }
            validKeys.add(getDialogueEntryKey(entry, false));
            validKeys.add("won|" + getDialogueEntryKey(entry, false));
        }
        for (CloneDialogueEntry entry : lineOfSightDialogueEntries) {
            if (entry == null || !entry.oncePerPlayer()) {
                continue;
            }
            validKeys.add(getDialogueEntryKey(entry, true));
        }

        if (validKeys.isEmpty()) {
            oncePerPlayerDialogueSeenKeys.clear();
            return;
        }

        oncePerPlayerDialogueSeenKeys.entrySet().removeIf(entry -> {
            entry.getValue().retainAll(validKeys);
            return entry.getValue().isEmpty();
        });
    }

    /**
     * Returns a species resource id only when the command is a recognised give command with a
     * resolvable species. Otherwise it returns "".
     */
    private String resolvePokemonPreviewSpeciesId(String rawCommand) {
        String speciesToken = parseGivePokemonSpeciesToken(rawCommand);
        if (speciesToken.isBlank()) {
            return "";
        }

        Species species = resolveSpeciesForPreview(speciesToken);
        return species == null ? "" : species.getResourceIdentifier().toString();
    }

    /**
     * Strips a leading slash and a leading bracketed prefix up to the first ']'. Example:
     * "/givepokemon pikachu level=5" has no species= property, so the first argument "pikachu" is
     * used. For "pokegiveother PlayerName species=eevee,shiny", parsing starts at the second
     * argument and yields "eevee".
     */
    private String parseGivePokemonSpeciesToken(String rawCommand) {
        if (rawCommand == null || rawCommand.isBlank()) {
            return "";
        }

        String command = rawCommand.trim();
        if (command.startsWith("/")) {
            command = command.substring(1).trim();
        }

        if (command.startsWith("[")) {
            int contextEnd = command.indexOf(']');
            if (contextEnd > 0 && contextEnd + 1 < command.length()) {
                command = command.substring(contextEnd + 1).trim();
            }
        }

        if (command.isBlank()) {
            return "";
        }

        // At least a command name and one argument are needed.
        String[] tokens = command.split("\\s+");
        if (tokens.length < 2) {
            return "";
        }

        String commandName = tokens[0].toLowerCase(java.util.Locale.ROOT);
        int propertiesStartIndex;
        if (GIVE_POKEMON_COMMANDS.contains(commandName)) {
            propertiesStartIndex = 1;
        } else if (GIVE_POKEMON_OTHER_COMMANDS.contains(commandName)) {
            propertiesStartIndex = 2;
        } else {
            return "";
        }

        if (tokens.length <= propertiesStartIndex) {
            return "";
        }

        String speciesToken = parseSpeciesPropertyValue(tokens, propertiesStartIndex);
        if (speciesToken.isBlank()) {
            speciesToken = stripWrappingQuotes(tokens[propertiesStartIndex]);
        }
        // Trailing commas and semicolons are removed, so "pikachu," becomes "pikachu".
        speciesToken = speciesToken.replaceAll("[,;]+$", "").trim();
        if (speciesToken.isBlank()) {
            return "";
        }

        // Random species and unfilled placeholders with braces or percent signs give no preview.
        String lowered = speciesToken.toLowerCase(java.util.Locale.ROOT);
        if (lowered.equals("random")
                || lowered.startsWith("random")
                || lowered.contains("{")
                || lowered.contains("}")
                || lowered.contains("%")) {
            return "";
        }

        return speciesToken;
    }

    
    /**
     * Each argument is also split on commas, so "species=eevee,shiny" and separate "species=eevee"
     * arguments both work. The key must have text on both sides of '=' and is matched
     * case-insensitively. The first non-blank value wins.
     */
    private String parseSpeciesPropertyValue(String[] tokens, int startIndex) {
        for (int i = Math.max(0, startIndex); i < tokens.length; i++) {
            String token = stripWrappingQuotes(tokens[i]);
            if (token.isBlank()) continue;

            String[] fragments = token.split(",");
            for (String fragment : fragments) {
                String cleaned = stripWrappingQuotes(fragment).trim();
                int eqIndex = cleaned.indexOf('=');
                if (eqIndex <= 0 || eqIndex >= cleaned.length() - 1) continue;

                String key = cleaned.substring(0, eqIndex).trim().toLowerCase(Locale.ROOT);
                if (!"species".equals(key)) continue;

                String value = stripWrappingQuotes(cleaned.substring(eqIndex + 1)).trim();
                if (!value.isBlank()) {
                    return value;
                }
            }
        }
        return "";
    }

    /**
     * Removes one matching pair of outer double or single quotes. "'abc'" becomes "abc", while
     * "'abc" is kept as it is.
     */
    private String stripWrappingQuotes(String token) {
        if (token == null || token.isBlank()) return "";
        String cleaned = token.trim();
        if (cleaned.length() >= 2) {
            if ((cleaned.startsWith("\"") && cleaned.endsWith("\"")) ||
                (cleaned.startsWith("'") && cleaned.endsWith("'"))) {
                return cleaned.substring(1, cleaned.length() - 1).trim();
            }
        }
        return cleaned;
    }

    
    /**
     * A token with ':' is tried as a full identifier first. Otherwise, or if that fails, variants
     * of the part after ':' are tried as names. "mr mime" gives "mr mime", which fails the path
     * check, then "mr_mime" and "mrmime".
     */
    private Species resolveSpeciesForPreview(String rawToken) {
        if (rawToken == null || rawToken.isBlank()) return null;

        String token = rawToken.toLowerCase(Locale.ROOT).trim();

        Species byIdentifier = tryResolveSpeciesByIdentifier(token);
        if (byIdentifier != null) {
            return byIdentifier;
        }

        String pathPart = token.contains(":") ? token.substring(token.indexOf(':') + 1) : token;
        if (pathPart.isBlank()) return null;

        String[] candidates = new String[] {
            pathPart,
            pathPart.replace(' ', '_'),
            pathPart.replace(" ", ""),
            pathPart.replace("-", ""),
            pathPart.replace("_", "")
        };

        for (String candidate : candidates) {
            if (!isValidSpeciesPath(candidate)) {
                continue;
            }
            Species resolved = tryResolveSpeciesByName(candidate);
            if (resolved != null) {
                return resolved;
            }
        }

        return null;
    }

    /**
     * Tokens without ':' are not treated as identifiers. Parse or lookup exceptions give null.
     */
    private Species tryResolveSpeciesByIdentifier(String token) {
        if (token == null || token.isBlank() || !token.contains(":")) return null;
        try {
            class_2960 id = class_2960.method_60654(token);
            return PokemonSpecies.INSTANCE.getByIdentifier(id);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Lookup exceptions are swallowed and give null, so the next candidate is tried.
     */
    private Species tryResolveSpeciesByName(String token) {
        if (token == null || token.isBlank()) return null;
        try {
            return PokemonSpecies.INSTANCE.getByName(token);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private boolean isValidSpeciesPath(String token) {
        // Vanilla identifier paths must only contain lowercase letters, digits, slash, dot, underscore, or dash.
        return token != null && token.matches("[a-z0-9/._-]+");
    }

    /**
     * %player% becomes the player's profile name and %clone% the sanitised battle name. The
     * command runs with the player as source, at the player's position and with permission level
     * 4, whatever the player's own level. Failures are logged and not rethrown.
     */
    private void executeDialogueCommand(class_3222 player, String rawCommand) {
        if (rawCommand == null || rawCommand.isBlank()) return;
        if (player.field_13995 == null) return;

        String command = rawCommand.trim();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }

        command = command.replace("%player%", player.method_7334().getName());
        command = command.replace("%clone%", sanitizeCommandArgument(getBattleName()));

        if (command.isBlank()) return;

        try {
            class_2168 source = player.field_13995.method_3739()
                .method_9232(player)
                .method_9208(player.method_19538())
                .method_9206(4)
                .method_9217();
            player.field_13995.method_3734().method_44252(source, command);
        } catch (Exception e) {
            CobblemonSecretBaseTrainer.LOGGER.error(
                "Failed to execute dialogue command '{}' for {}",
                command,
                player.method_7334().getName(),
                e
            );
        }
    }

    /**
     * Drops control characters, quotes, backslashes, braces, brackets and '@' from the battle name
     * before it goes into a command. For example, "Ace's \"Clone\" [1]" becomes "Aces Clone 1".
     */
    private String sanitizeCommandArgument(String value) {
        if (value == null) return "";
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isISOControl(c)) continue;
            switch (c) {
                case '"':
                case '\'':
                case '\\':
                case '{':
                case '}':
                case '[':
                case ']':
                case '@':
                    continue;
                default:
                    builder.append(c);
            }
        }
        return builder.toString().trim();
    }

    /**
     * Without the one-per-player flag the command runs on every win. With it, the winner is
     * recorded after the first run, even if that command failed, because failures are only logged.
     */
    private void executeRewardWinCommand(class_3222 winner) {
        if (winner == null) return;
        if (rewardWinCommand == null || rewardWinCommand.isBlank()) return;

        if (!rewardWinCommandOnePerPlayer) {
            executeDialogueCommand(winner, rewardWinCommand);
            return;
        }

        UUID winnerId = winner.method_5667();
        if (winnerId != null && !rewardWinCommandAwardedPlayers.contains(winnerId)) {
            executeDialogueCommand(winner, rewardWinCommand);
            rewardWinCommandAwardedPlayers.add(winnerId);
        }
    }

    /**
     * The loss command runs on every loss, with no per-player tracking.
     */
    private void executeRewardLossCommand(class_3222 loser) {
        if (loser == null) return;
        if (rewardLossCommand == null || rewardLossCommand.isBlank()) return;
        executeDialogueCommand(loser, rewardLossCommand);
    }

    /**
     * Public entry point. The link requirement is checked, and the battle is not treated as
     * line-of-sight.
     */
    public boolean startBattle(net.minecraft.class_3222 player, String battleFormat) {
        return startBattle(player, battleFormat, false, false);
    }

    /**
     * Same as startBattle but skips the required-defeat check. The owner battle from the config
     * screen uses it.
     */
    public boolean startBattleIgnoringLinkRequirements(net.minecraft.class_3222 player, String battleFormat) {
        return startBattle(player, battleFormat, false, true);
    }

    public void openBattleChallengeScreen(net.minecraft.class_3222 player) {
        if (player == null) {
            return;
        }

        // Tells the client whether this player is already in the co-op queue for this clone.
        NetworkHelper.sendToClient(player, new OpenCloneBattleScreenPacket(
            method_5628(),
            getBattleName(),
            getBattleFormat() == null ? "" : getBattleFormat()
            , CloneCoopMatchmaking.isQueuedForClone(player, this)
        ));
    }

    public void closeBattleChallengeScreen(net.minecraft.class_3222 player) {
        if (player == null) {
            return;
        }

        NetworkHelper.sendToClient(player, new CloseCloneBattleScreenPacket(method_5628()));
    }

    /**
     * Plain battle chosen on the challenge screen, with warnings and without line-of-sight
     * context.
     */
    public boolean startConfiguredBattleFromChallenge(net.minecraft.class_3222 player) {
        return startConfiguredBattle(player, true, false);
    }

    /**
     * For the owner testing from the config screen. It needs a configured clone with a format,
     * joins the co-op queue when co-op is on, and otherwise battles with link requirements
     * skipped.
     */
    public boolean startOwnerBattleFromConfig(net.minecraft.class_3222 player) {
        if (player == null) {
            return false;
        }

        String format = getBattleFormat();
        if (!isConfigured() || format == null || format.isBlank()) {
            player.method_43496(class_2561.method_43470("\u00a7eFirst select Single Battle, Double Battle, or Triple Battle!"));
            return false;
        }

        if (isCoopBattleEnabled()) {
            queueOrStartCoopBattle(player);
            return true;
        }
        return startBattleIgnoringLinkRequirements(player, format);
    }

    /**
     * Runs without starting anything, to check whether a player may queue. The order is: co-op
     * enabled, link requirements (skipped for the owner), line of sight off, team present, at
     * least two clone Pokémon, clone free, player free, rewards, then restrictions with a minimum
     * of one.
     */
    public boolean canQueueForCoop(class_3222 player, boolean sendWarnings) {
        if (player == null) return false;
        if (!isCoopBattleEnabled()) {
            if (sendWarnings) {
                player.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.coop.disabled"));
            }
            return false;
        }

        UUID ownerUUID = getOwnerUUID();
        boolean ownerChallenging = ownerUUID != null && ownerUUID.equals(player.method_5667());
        if (!ownerChallenging && !canPlayerStartLinkedBattle(player, sendWarnings)) {
            return false;
        }

        if (isLineOfSightBattleEnabled()) {
            if (sendWarnings) {
                player.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.coop.line_of_sight_disabled"));
            }
            return false;
        }

        if (trainer == null || clonedTeam.isEmpty()) {
            if (sendWarnings) {
                player.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.no_pokemon"));
            }
            return false;
        }

        if (clonedTeam.size() < 2) {
            if (sendWarnings) {
                player.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.coop.needs_two_pokemon")
                    .method_27694(style -> style.method_36139(0xFF5555)));
            }
            return false;
        }

        if (!ensureCloneBattleAvailable(player, sendWarnings)) {
            return false;
        }
        if (!validatePlayerBattleState(player, sendWarnings)) {
            return false;
        }
        if (!validateRewardsAvailable(player, sendWarnings)) {
            return false;
        }

        List<Pokemon> validTeam = collectValidBattleTeam(player);
        return validateChallengerRestrictions(player, validTeam, 1, "Co-op Double Battle", sendWarnings);
    }

    /**
     * Refuses the same player twice. Link requirements here are checked against playerOne only,
     * since canQueueForCoop checked each player when they joined the queue.
     */
    public boolean startCoopBattle(class_3222 playerOne, class_3222 playerTwo) {
        if (playerOne == null || playerTwo == null) {
            return false;
        }

        if (playerOne == playerTwo || playerOne.method_5667().equals(playerTwo.method_5667())) {
            return false;
        }

        if (!isCoopBattleEnabled()) {
            class_2561 message = class_2561.method_43471("message.cobblemon-secret-base-trainer.coop.disabled");
            playerOne.method_43496(message);
            playerTwo.method_43496(message);
            return false;
        }

        if (isLineOfSightBattleEnabled()) {
            class_2561 message = class_2561.method_43471("message.cobblemon-secret-base-trainer.coop.line_of_sight_disabled");
            playerOne.method_43496(message);
            playerTwo.method_43496(message);
            return false;
        }

        UUID ownerUUID = getOwnerUUID();
        boolean ownerChallenging = ownerUUID != null && (ownerUUID.equals(playerOne.method_5667()) || ownerUUID.equals(playerTwo.method_5667()));

        if (!prepareCloneForBattleStart(List.of(playerOne, playerTwo), playerOne, ownerChallenging, false, true)) {
            return false;
        }
        if (!validatePlayerBattleState(playerOne, true)) {
            return false;
        }
        if (!validatePlayerBattleState(playerTwo, true)) {
            return false;
        }
        if (!validateRewardsAvailable(playerOne, true)) {
            return false;
        }

        List<Pokemon> playerOneTeam = collectValidBattleTeam(playerOne);
        List<Pokemon> playerTwoTeam = collectValidBattleTeam(playerTwo);
        if (!validateChallengerRestrictions(playerOne, playerOneTeam, 1, "Co-op Double Battle", true)) {
            return false;
        }
        if (!validateChallengerRestrictions(playerTwo, playerTwoTeam, 1, "Co-op Double Battle", true)) {
            return false;
        }

        List<Pokemon> cloneTeam = new ArrayList<>();
        for (Pokemon pokemon : clonedTeam) {
            if (pokemon != null) {
                cloneTeam.add(pokemon);
            }
        }
        if (cloneTeam.size() < 2) {
            class_2561 message = class_2561.method_43470("\u00A7cThis Battle Clone needs at least 2 Pok\u00e9mon for co-op battles!");
            playerOne.method_43496(message);
            playerTwo.method_43496(message);
            return false;
        }

        RCTApi rctApi = getRctApi(playerOne, true);
        if (rctApi == null) {
            playerTwo.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.rct_api_missing"));
            return false;
        }

        if (!(method_37908() instanceof class_3218 serverLevel)) {
            playerOne.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.not_server_level")
                .method_27694(style -> style.method_36139(0xFF5555)));
            playerTwo.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.not_server_level")
                .method_27694(style -> style.method_36139(0xFF5555)));
            return false;
        }

        // Splits the clone team between two temporary trainers. For example, five Pokémon split 2
        // and 3, two split 1 and 1, and three split 1 and 2. The clone's own trainer is not used
        // in co-op.
        int splitIndex = Math.max(1, cloneTeam.size() / 2);
        if (splitIndex >= cloneTeam.size()) {
            splitIndex = cloneTeam.size() - 1;
        }

        Pokemon[] cloneTeamOne = cloneTeam.subList(0, splitIndex).toArray(new Pokemon[0]);
        Pokemon[] cloneTeamTwo = cloneTeam.subList(splitIndex, cloneTeam.size()).toArray(new Pokemon[0]);

        TrainerNPC trainerOne = createTemporaryTrainer(serverLevel, cloneTeamOne, getBattleName());
        TrainerNPC trainerTwo = createTemporaryTrainer(serverLevel,
            cloneTeamTwo,
            class_2561.method_43469("message.cobblemon-secret-base-trainer.partner_name", getBattleName()).getString());
        int forcedLevel = getForcedBattleLevel();
        // Co-op always uses the GEN_9_MULTI format with the clone's forced level.
        BattleFormat cobblemonFormat = createCobblemonBattleFormat("GEN_9_MULTI", forcedLevel);
        BattleRules battleRules = createBattleRules(forcedLevel);

        TrainerPlayer playerTrainerOne = new TrainerPlayer(playerOne);
        TrainerPlayer playerTrainerTwo = new TrainerPlayer(playerTwo);
        UUID battleId = rctApi.getBattleManager().startBattle(
            List.of(playerTrainerOne, playerTrainerTwo),
            List.of(trainerOne, trainerTwo),
            () -> cobblemonFormat,
            battleRules
        );

        if (battleId == null) {
            playerOne.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.coop.start_failed"));
            playerTwo.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.coop.start_failed"));
            return false;
        }

        // Co-op battles never carry line-of-sight context, so winners get the interact victory
        // dialogue.
        return finalizeStartedBattle(battleId, false, List.of(playerOne, playerTwo),
            class_2561.method_43469("message.cobblemon-secret-base-trainer.coop.started_against", getBattleName())
                .method_27694(style -> style.method_36139(0x55FF55)));
    }

    /**
     * Internal start with a line-of-sight flag. The link requirement is still checked.
     */
    private boolean startBattle(net.minecraft.class_3222 player, String battleFormat, boolean lineOfSightRequest) {
        return startBattle(player, battleFormat, lineOfSightRequest, false);
    }

    private boolean startBattle(net.minecraft.class_3222 player, String battleFormat, boolean lineOfSightRequest, boolean bypassPlayerLinkRequirement) {
        UUID ownerUUID = getOwnerUUID();
        boolean ownerChallenging = ownerUUID != null && ownerUUID.equals(player.method_5667());

        // The order matters. prepareCloneForBattleStart may load a random saved team, so the team
        // checks and the team-size cap use the team that will actually fight.
        if (!prepareCloneForBattleStart(List.of(player), player, ownerChallenging, bypassPlayerLinkRequirement, true)) {
            return false;
        }
        if (!validatePlayerBattleState(player, true)) {
            return false;
        }
        if (!validateRewardsAvailable(player, true)) {
            return false;
        }

        List<Pokemon> validTeam = collectValidBattleTeam(player);
        // The minimum follows the requested format, for example 2 for doubles, and the message
        // uses the format's display name.
        int minRequired = getMinimumRequiredPokemon(battleFormat);
        if (!validateChallengerRestrictions(player, validTeam, minRequired, getFormatDisplayName(battleFormat), true)) {
            return false;
        }

        RCTApi rctApi = getRctApi(player, true);
        if (rctApi == null) {
            return false;
        }

        int forcedLevel = getForcedBattleLevel();
        BattleFormat cobblemonFormat = createCobblemonBattleFormat(battleFormat, forcedLevel);
        BattleRules battleRules = createBattleRules(forcedLevel);

        TrainerPlayer playerTrainer = new TrainerPlayer(player);
        // Solo battles use the clone's persistent trainer. A null battle id means the start
        // failed, and nothing is registered.
        UUID battleId = rctApi.getBattleManager().startBattle(
            List.of(playerTrainer),
            List.of(trainer),
            () -> cobblemonFormat,
            battleRules
        );

        if (battleId == null) {
            player.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.battle.start_failed"));
            return false;
        }

        return finalizeStartedBattle(battleId, lineOfSightRequest, List.of(player),
            class_2561.method_43469("message.cobblemon-secret-base-trainer.battle.started_against", getBattleName())
                .method_27694(style -> style.method_36139(0x55FF55)));
    }

    /**
     * Checks links unless the challenger is the owner or the check is bypassed. It then optionally
     * replaces clonedTeam with a random team from the pool that fits the challengers, and finally
     * requires a team and a free clone. The loaded team stays after the battle.
     */
    private boolean prepareCloneForBattleStart(List<class_3222> challengers, class_3222 warningTarget, boolean ownerChallenging,
                                               boolean bypassPlayerLinkRequirement, boolean allowRandomRotation) {
        if (!ownerChallenging && !bypassPlayerLinkRequirement && !canPlayerStartLinkedBattle(warningTarget, true)) {
            return false;
        }

        List<List<String>> activePool = getSavedTeamPoolForChallengers(challengers, ownerChallenging);
        if (isRandomSavedTeamsOnChallenge() && allowRandomRotation && !activePool.isEmpty()) {
            loadRandomSavedTeamForBattle(warningTarget.method_37908().method_30349(), activePool);
        }

        if (trainer == null || clonedTeam.isEmpty()) {
            warningTarget.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.no_pokemon"));
            return false;
        }
        return ensureCloneBattleAvailable(warningTarget, true);
    }

    /**
     * A stale battle id, meaning the battle is no longer in the registry, is cleared so the clone
     * becomes available again.
     */
    private boolean ensureCloneBattleAvailable(class_3222 challenger, boolean sendWarnings) {
        if (currentBattleId == null) {
            return true;
        }

        PokemonBattle cloneBattle = BattleRegistry.getBattle(currentBattleId);
        if (cloneBattle == null) {
            clearCurrentBattle();
            return true;
        }

        if (sendWarnings) {
            challenger.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.clone_already_in_battle")
                .method_27694(style -> style.method_36139(0xFF5555)));
        }
        return false;
    }

    /**
     * Checks in order: already in a battle, then the one-win lock, then the cooldown. Example: 30
     * s left shows 1 minute and 90 s left shows 2, because whole minutes are rounded down and 1 is
     * added.
     */
    private boolean validatePlayerBattleState(class_3222 challenger, boolean sendWarnings) {
        PokemonBattle existingBattle = BattleRegistry.getBattleByParticipatingPlayer(challenger);
        if (existingBattle != null) {
            if (sendWarnings) {
                challenger.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.player_already_in_battle")
                    .method_27694(style -> style.method_36139(0xFF5555)));
            }
            return false;
        }

        if (oneWinPerPlayer && hasPlayerDefeatedClone(challenger.method_5667())) {
            if (sendWarnings) {
                challenger.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.one_win_per_player_locked")
                    .method_27694(style -> style.method_36139(0xFF5555)));
            }
            return false;
        }

        if (battleCooldownMinutes <= 0) {
            return true;
        }

        Long cooldownEnd = battleCooldowns.get(challenger.method_5667());
        if (cooldownEnd == null || System.currentTimeMillis() >= cooldownEnd) {
            return true;
        }

        if (sendWarnings) {
            long remainingMs = cooldownEnd - System.currentTimeMillis();
            long remainingMinutes = (remainingMs / 60000) + 1;
            challenger.method_43496(class_2561.method_43469("message.cobblemon-secret-base-trainer.cooldown_wait", remainingMinutes)
                .method_27694(style -> style.method_36139(0xFF5555)));
        }
        return false;
    }

    /**
     * Passes when rewards are not required or when any of the ten reward slots holds an item.
     */
    private boolean validateRewardsAvailable(class_3222 challenger, boolean sendWarnings) {
        if (!requireRewards || hasAnyRewards()) {
            return true;
        }

        if (sendWarnings) {
            challenger.method_43496(class_2561.method_43470("\u00A7cNo rewards available! The clone owner needs to add rewards before battles can begin."));
        }
        return false;
    }

    /**
     * The challenger's own non-fainted party Pokémon, not copies. Restrictions are checked against
     * these.
     */
    private List<Pokemon> collectValidBattleTeam(class_3222 challenger) {
        PlayerPartyStore challengerParty = Cobblemon.INSTANCE.getStorage().getParty(challenger);
        List<Pokemon> validTeam = new ArrayList<>();
        for (int i = 0; i < challengerParty.size(); i++) {
            Pokemon pokemon = challengerParty.get(i);
            if (pokemon != null && !pokemon.isFainted()) {
                validTeam.add(pokemon);
            }
        }
        return validTeam;
    }

    /**
     * Unknown formats count as needing one Pokémon.
     */
    private int getMinimumRequiredPokemon(String battleFormat) {
        switch (battleFormat.toUpperCase(Locale.ROOT)) {
            case "GEN_9_SINGLES":
            case "GEN_9_MULTI":
            default:
                return 1;
            case "GEN_9_DOUBLES":
                return 2;
            case "GEN_9_TRIPLES":
                return 3;
        }
    }

    /**
     * Unknown formats are named as single battles.
     */
    private String getFormatDisplayName(String battleFormat) {
        switch (battleFormat.toUpperCase(Locale.ROOT)) {
            case "GEN_9_SINGLES":
            default:
                return "Single Battle";
            case "GEN_9_DOUBLES":
                return "Double Battle";
            case "GEN_9_TRIPLES":
                return "Triple Battle";
            case "GEN_9_MULTI":
                return "Co-op Double Battle";
        }
    }

    /**
     * Validates challenger restrictions and returns whether the battle can proceed.
     * When sendWarnings is true, chat warnings are sent to the challenger.
     */
    private boolean validateChallengerRestrictions(class_3222 challenger, List<Pokemon> validTeam, int minRequired, String formatDisplayName, boolean sendWarnings) {
        // The checks stop at the first failure: count, team size, level cap, monotype, legendary,
        // Little League, held items.
        if (validTeam.size() < minRequired) {
            if (sendWarnings) {
                challenger.method_43496(
                        class_2561.method_43470("§cYou need at least " + minRequired + " Pokémon for a " + formatDisplayName + "!"));
                challenger.method_43496(
                        class_2561.method_43470("§eYou currently have " + validTeam.size() + " valid Pokémon."));
            }
            return false;
        }

        if (teamSizeEnabled && teamSizeLimit > 0) {
            // Example: limit 6 with a clone of three Pokémon allows at most three non-fainted
            // challenger Pokémon. A limit of 0 or less turns the check off.
            int maxAllowed = Math.min(teamSizeLimit, teamSize);
            if (validTeam.size() > maxAllowed) {
                if (sendWarnings) {
                    challenger.method_43496(
                            class_2561.method_43470("§cYou can only use up to " + maxAllowed + " Pokémon to battle this clone!"));
                    challenger.method_43496(
                            class_2561.method_43470("§eYou currently have " + validTeam.size() + " valid Pokémon."));
                }
                return false;
            }
        }

        if (level50Forced) {
            List<String> invalidPokemon = new ArrayList<>();
            for (Pokemon pokemon : validTeam) {
                if (pokemon.getLevel() > levelLimit) {
                    invalidPokemon.add(pokemon.getSpecies().getName() + " (Lv. " + pokemon.getLevel() + ")");
                }
            }
            if (!invalidPokemon.isEmpty()) {
                if (sendWarnings) {
                    challenger.method_43496(class_2561.method_43470("§cAll Pokémon must be Level " + levelLimit + " or below!"));
                    challenger.method_43496(class_2561.method_43470("§7Too high: " + String.join(", ", invalidPokemon)));
                }
                return false;
            }
        }

        // Example: a Water/Flying lead gives candidates {water, flying}, a Water/Ground Pokémon
        // reduces them to {water}, and a pure Fire Pokémon empties them, so the team fails.
        if (monotype) {
            // The first Pokémon's types are the shared candidates; each later Pokémon keeps only
            // the candidates it also has, and the team fails once none is left.
            List<String> sharedTypes = null;
            boolean isMonotype = true;
            for (Pokemon pokemon : validTeam) {
                String primaryType = pokemon.getPrimaryType().getName();
                String secondaryType = pokemon.getSecondaryType() != null
                        ? pokemon.getSecondaryType().getName()
                        : null;
                if (sharedTypes == null) {
                    sharedTypes = new ArrayList<>(List.of(primaryType));
                    if (secondaryType != null) {
                        sharedTypes.add(secondaryType);
                    }
                } else {
                    sharedTypes.retainAll(Arrays.asList(primaryType, secondaryType));
                    if (sharedTypes.isEmpty()) {
                        isMonotype = false;
                        break;
                    }
                }
            }
            if (!isMonotype) {
                if (sendWarnings) {
                    challenger.method_43496(class_2561.method_43470("§cThis battle requires a monotype team!"));
                    challenger.method_43496(class_2561.method_43470("§eAll your Pokémon must share at least one type."));
                }
                return false;
            }
        }

        if (noLegendary) {
            for (Pokemon pokemon : validTeam) {
                if (pokemon.isLegendary()) {
                    if (sendWarnings) {
                        challenger.method_43496(class_2561.method_43470("§cThis battle does not allow Legendary Pokémon!"));
                        challenger.method_43496(class_2561.method_43470("§e" + pokemon.getSpecies().getName() + " is not allowed."));
                    }
                    return false;
                }
            }
        }

        // Each Pokémon's current form must list at least one evolution.
        if ("Little League".equals(battleFormatCustom)) {
            for (Pokemon pokemon : validTeam) {
                if (pokemon.getForm().getEvolutions().isEmpty()) {
                    if (sendWarnings) {
                        challenger.method_43496(class_2561.method_43470("§cLittle League requires Pokémon that can evolve!"));
                        challenger.method_43496(class_2561.method_43470("§e" + pokemon.getSpecies().getName() + " cannot evolve."));
                    }
                    return false;
                }
            }
        }

        if (noHeldItems) {
            for (Pokemon pokemon : validTeam) {
                if (pokemon.heldItem() != null && !pokemon.heldItem().method_7960()) {
                    if (sendWarnings) {
                        challenger.method_43496(class_2561.method_43470("§cThis battle does not allow held items!"));
                        challenger.method_43496(class_2561.method_43470("§e" + pokemon.getSpecies().getName() + " is holding " + pokemon.heldItem().method_7954().getString()));
                    }
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Looks up the RCTApi instance registered under this mod's id. Without one, no battle can
     * start.
     */
    private RCTApi getRctApi(class_3222 challenger, boolean sendWarnings) {
        RCTApi rctApi = RCTApi.getInstance("cobblemon_secret_base_trainer");
        if (rctApi != null) {
            return rctApi;
        }
        if (sendWarnings) {
            challenger.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.rct_api_missing"));
        }
        return null;
    }

    /**
     * Unknown names map to singles.
     */
    private com.gitlab.srcmc.rctapi.api.battle.BattleFormat getRctBattleFormat(String formatName) {
        return switch (formatName.toUpperCase(Locale.ROOT)) {
            case "GEN_9_DOUBLES" -> com.gitlab.srcmc.rctapi.api.battle.BattleFormat.GEN_9_DOUBLES;
            case "GEN_9_TRIPLES" -> com.gitlab.srcmc.rctapi.api.battle.BattleFormat.GEN_9_TRIPLES;
            case "GEN_9_MULTI" -> com.gitlab.srcmc.rctapi.api.battle.BattleFormat.GEN_9_MULTI;
            default -> com.gitlab.srcmc.rctapi.api.battle.BattleFormat.GEN_9_SINGLES;
        };
    }

    /**
     * A forced level from 1 to 100 replaces the format with a copy whose adjust level is that
     * value. For example, 50 adjusts everyone to 50, while 0 or 150 keep the unadjusted format.
     */
    private BattleFormat createCobblemonBattleFormat(String formatName, int forcedLevel) {
        BattleFormat cobblemonFormat = getRctBattleFormat(formatName).getCobblemonBattleFormat();
        CobblemonSecretBaseTrainer.LOGGER.info("SECRET BASE TRAINER: Starting battle with forcedLevel={}", forcedLevel);
        if (forcedLevel > 0 && forcedLevel <= 100) {
            cobblemonFormat = cobblemonFormat.copy(cobblemonFormat.getMod(), cobblemonFormat.getBattleType(), cobblemonFormat.getRuleSet(), cobblemonFormat.getGen(), forcedLevel);
            CobblemonSecretBaseTrainer.LOGGER.info("SECRET BASE TRAINER: Created custom format with adjustLevel={}, actual value in format: {}", forcedLevel, cobblemonFormat.getAdjustLevel());
        } else {
            CobblemonSecretBaseTrainer.LOGGER.info("SECRET BASE TRAINER: Using default format (no level adjustment)");
        }
        return cobblemonFormat;
    }

    /**
     * No bag items means zero item uses, otherwise -1. Any positive forced level turns on level
     * adjustment for both sides. Players are never healed by the rules.
     */
    private BattleRules createBattleRules(int forcedLevel) {
        return new BattleRules.Builder()
                .withMaxItemUses(noBagItems ? 0 : -1)
                .withAdjustPlayerLevels(forcedLevel > 0)
                .withAdjustNPCLevels(forcedLevel > 0)
                .withHealPlayers(false)
                .build();
    }

    /**
     * Built per co-op battle with its own empty bag and a new AI of the clone's difficulty, so
     * nothing is shared with the persistent trainer.
     */
    private TrainerNPC createTemporaryTrainer(class_3218 serverLevel, Pokemon[] team, String trainerName) {
        // Hidden placeholder entity that stands in for the trainer at the clone's position
        class_1642 dummyEntity = new class_1642(class_1299.field_6051, serverLevel);
        dummyEntity.method_33574(method_19538());
        dummyEntity.method_5684(true);
        dummyEntity.method_5977(true);
        dummyEntity.method_5803(true);
        dummyEntity.method_5648(true);
        dummyEntity.method_5665(class_2561.method_43470(trainerName));
        dummyEntity.method_5880(false);

        return new TrainerNPC(
                Text.literal(trainerName),
                team,
                new TrainerBag(),
                createAIForDifficulty(aiDifficulty),
                dummyEntity
        );
    }

    /**
     * Records the battle id and registers its difficulty, gimmick rules, slot map and music under
     * that id, so code handling the battle can look them up. It then tells every challenger the
     * battle started, and always returns true.
     */
    private boolean finalizeStartedBattle(UUID battleId, boolean useLineOfSightContext, List<class_3222> challengers, class_2561 successMessage) {
        this.currentBattleId = battleId;
        CobblemonSecretBaseTrainer.registerBattleCloneForBattle(battleId, this);
        battleLineOfSightContextByBattleId.put(battleId, useLineOfSightContext);
        CobblemonSecretBaseTrainer.registerBattleDifficulty(battleId, this.aiDifficulty);
        CobblemonSecretBaseTrainer.registerBattleNoTera(battleId, this.noTera);
        CobblemonSecretBaseTrainer.registerBattleNoDynamax(battleId, this.noDynamax);
        CobblemonSecretBaseTrainer.registerBattleGimmickSlotRestrictions(
                battleId,
                buildClonePokemonSlotMap(),
                teraSlotRestrictionEnabled,
                allowedTeraSlots,
                dynamaxSlotRestrictionEnabled,
                allowedDynamaxSlots
        );

        // Music is sent only to challengers, tied to the battle id.
        String music = getBattleMusic();
        if (music != null && !music.isEmpty()) {
            String resolvedMusic = resolveBattleMusicFileName(music);
            CobblemonSecretBaseTrainer.registerBattleMusic(battleId, resolvedMusic);
            for (class_3222 challenger : challengers) {
                NetworkHelper.sendToClient(challenger, new BattleMusicPacket(battleId, resolvedMusic, false));
            }
            CobblemonSecretBaseTrainer.LOGGER.info("Sent battle music packet to client(s): {}", resolvedMusic);
        }

        for (class_3222 challenger : challengers) {
            challenger.method_43496(successMessage);
        }
        return true;
    }

    /**
     * Only ids in this mod's namespace under "music/" are mapped, by rebuilding an index of the
     * music folder on every call. For example, "cobblemon_secret_base_trainer:music/boss" becomes
     * the matching entry's file name. Other ids, or paths with no match, come back unchanged.
     */
    private String resolveBattleMusicFileName(String music) {
        String resolvedMusic = music;
        if (music.contains(":")) {
            String[] parts = music.split(":", 2);
            String namespace = parts[0];
            String soundPath = parts[1];
            if ("cobblemon_secret_base_trainer".equals(namespace) && soundPath.startsWith("music/")) {
                Path configDir = CobblemonSecretBaseTrainer.getConfigDir();
                Path musicDir = (configDir != null)
                        ? configDir.resolve("cobblemon_secret_base_trainer").resolve("music")
                        : Path.of("config/cobblemon_secret_base_trainer/music");
                MusicFileIndex index = new MusicFileIndex(musicDir);
                index.rebuild();
                for (MusicFileIndex.Entry entry : index.getEntries().values()) {
                    if (entry.soundPath().equals(soundPath)) {
                        return entry.fileName();
                    }
                }
            }
        }
        return resolvedMusic;
    }

    public UUID getOwnerUUID() {
        return this.field_6011.method_12789(OWNER_UUID).orElse(null);
    }

    public String getOwnerName() {
        return this.field_6011.method_12789(OWNER_NAME);
    }

    /**
     * Writes only the tracked value.
     */
    public void setBattleFormat(String format) {
        this.field_6011.method_12778(BATTLE_FORMAT, format);
    }

    public String getBattleFormat() {
        return this.field_6011.method_12789(BATTLE_FORMAT);
    }

    /**
     * Applies the whole config screen. Link ids are normalised and duplicates removed, co-op
     * forces doubles and turns off line of sight, and ranges are clamped (radius 50 to 32, sight
     * 40 to 32). Tracked values are written before fields. Slot sets are sanitised against the
     * current teamSize. Walking is reset, the display name refreshed and the trainer rebuilt, so a
     * new difficulty or name applies to the next battle. Finally the state is saved.
     */
    public void configure(com.gitlab.srcmc.rctapi.api.battle.BattleFormat format, boolean level50Forced, boolean noBagItems,
                          boolean noHeldItems, boolean monotype, boolean noLegendary,
                          String battleFormatCustom, int levelLimit, String aiDifficulty,
                          boolean oneWinPerPlayer, boolean teamSizeEnabled,
                          int teamSizeLimit, boolean requireRewards, String customName, String selectedSkin, int forcedBattleLevel,
                          boolean noTera, boolean noDynamax,
                          boolean teraSlotRestrictionEnabled,
                          java.util.List<Integer> allowedTeraSlots,
                          boolean dynamaxSlotRestrictionEnabled,
                          java.util.List<Integer> allowedDynamaxSlots,
                          boolean infiniteRewards,
                          boolean randomSavedTeamsOnChallenge,
                          boolean coopBattleEnabled,
                          String battleMusic,
                          String linkId,
                          java.util.List<String> requiredDefeatLinkIds,
                          String requiredDefeatsLockedMessage,
                          boolean lineOfSightBattleEnabled,
                          int lineOfSightBattleRange,
                          boolean randomWalkingEnabled,
                          int randomWalkingRadius) {
        String normalizedLinkId = CloneLinkUtils.normalizeLinkId(linkId);
        java.util.List<String> normalizedRequiredIds = CloneLinkUtils.normalizeRequiredDefeatIds(requiredDefeatLinkIds, normalizedLinkId);
        String sanitizedLockedMessage = CloneLinkUtils.sanitizeLockMessage(requiredDefeatsLockedMessage);
        com.gitlab.srcmc.rctapi.api.battle.BattleFormat effectiveFormat = coopBattleEnabled
                ? com.gitlab.srcmc.rctapi.api.battle.BattleFormat.GEN_9_DOUBLES : format;

        boolean effectiveLineOfSightBattleEnabled = lineOfSightBattleEnabled && !coopBattleEnabled;
        int sanitizedRandomWalkingRadius = Math.max(1, Math.min(RANDOM_WALKING_MAX_RADIUS, randomWalkingRadius));

        this.field_6011.method_12778(BATTLE_FORMAT, effectiveFormat.name());
        this.field_6011.method_12778(LEVEL_50_FORCED, level50Forced);
        this.field_6011.method_12778(NO_BAG_ITEMS, noBagItems);
        this.field_6011.method_12778(NO_HELD_ITEMS, noHeldItems);
        this.field_6011.method_12778(MONOTYPE, monotype);
        this.field_6011.method_12778(NO_LEGENDARY, noLegendary);
        this.field_6011.method_12778(BATTLE_FORMAT_CUSTOM, battleFormatCustom);
        this.field_6011.method_12778(LEVEL_LIMIT, levelLimit);
        this.field_6011.method_12778(AI_DIFFICULTY, aiDifficulty);
        this.field_6011.method_12778(ONE_WIN_PER_PLAYER, oneWinPerPlayer);
        this.field_6011.method_12778(TEAM_SIZE_ENABLED, teamSizeEnabled);
        this.field_6011.method_12778(TEAM_SIZE_LIMIT, teamSizeLimit);
        this.field_6011.method_12778(REQUIRE_REWARDS, requireRewards);
        this.field_6011.method_12778(CUSTOM_NAME, customName != null ? customName : "");
        this.field_6011.method_12778(SELECTED_SKIN, selectedSkin != null ? selectedSkin : "");
        this.field_6011.method_12778(FORCED_BATTLE_LEVEL, forcedBattleLevel);
        this.field_6011.method_12778(NO_TERA, noTera);
        this.field_6011.method_12778(NO_DYNAMAX, noDynamax);
        this.field_6011.method_12778(TERA_SLOT_RESTRICTION_ENABLED, teraSlotRestrictionEnabled);
        this.field_6011.method_12778(DYNAMAX_SLOT_RESTRICTION_ENABLED, dynamaxSlotRestrictionEnabled);
        this.field_6011.method_12778(INFINITE_REWARDS, infiniteRewards);
        this.field_6011.method_12778(RANDOM_SAVED_TEAMS_ON_CHALLENGE, randomSavedTeamsOnChallenge);
        this.field_6011.method_12778(COOP_BATTLE_ENABLED, coopBattleEnabled);
        this.field_6011.method_12778(BATTLE_MUSIC, battleMusic != null ? battleMusic : "");
        this.field_6011.method_12778(LINK_ID, normalizedLinkId);
        this.field_6011.method_12778(REQUIRED_DEFEAT_LINK_IDS, String.join("\u001F", normalizedRequiredIds));
        this.field_6011.method_12778(REQUIRED_DEFEATS_LOCKED_MESSAGE, sanitizedLockedMessage);
        this.field_6011.method_12778(LINE_OF_SIGHT_BATTLE_ENABLED, effectiveLineOfSightBattleEnabled);
        this.field_6011.method_12778(LINE_OF_SIGHT_BATTLE_RANGE, Math.max(1, Math.min(32, lineOfSightBattleRange)));
        this.field_6011.method_12778(RANDOM_WALKING_ENABLED, randomWalkingEnabled);
        this.field_6011.method_12778(RANDOM_WALKING_RADIUS, sanitizedRandomWalkingRadius);

        // The custom name, skin and forced level are written only to tracked data. The methods
        // that read them use the tracked values.
        this.field_6011.method_12778(CONFIGURED, true);
        this.level50Forced = level50Forced;
        this.noBagItems = noBagItems;
        this.noHeldItems = noHeldItems;
        this.monotype = monotype;
        this.noLegendary = noLegendary;
        this.battleFormatCustom = battleFormatCustom;
        this.levelLimit = levelLimit;
        this.aiDifficulty = aiDifficulty;
        this.oneWinPerPlayer = oneWinPerPlayer;
        this.teamSizeEnabled = teamSizeEnabled;
        this.teamSizeLimit = teamSizeLimit;
        this.requireRewards = requireRewards;
        this.noTera = noTera;
        this.noDynamax = noDynamax;
        this.teraSlotRestrictionEnabled = teraSlotRestrictionEnabled;
        this.dynamaxSlotRestrictionEnabled = dynamaxSlotRestrictionEnabled;
        this.allowedTeraSlots.clear();
        this.allowedTeraSlots.addAll(sanitizeSlotSet(allowedTeraSlots, this.teamSize));
        this.allowedDynamaxSlots.clear();
        this.allowedDynamaxSlots.addAll(sanitizeSlotSet(allowedDynamaxSlots, this.teamSize));
        this.field_6011.method_12778(ALLOWED_TERA_SLOTS, encodeSlotSet(this.allowedTeraSlots));
        this.field_6011.method_12778(ALLOWED_DYNAMAX_SLOTS, encodeSlotSet(this.allowedDynamaxSlots));
        this.infiniteRewards = infiniteRewards;
        this.randomSavedTeamsOnChallenge = randomSavedTeamsOnChallenge;
        this.coopBattleEnabled = coopBattleEnabled;
        this.battleMusic = battleMusic;
        this.linkId = normalizedLinkId;
        this.requiredDefeatLinkIds.clear();
        this.requiredDefeatLinkIds.addAll(normalizedRequiredIds);
        this.requiredDefeatsLockedMessage = sanitizedLockedMessage;
        this.lineOfSightBattleEnabled = effectiveLineOfSightBattleEnabled;
        this.lineOfSightBattleRange = Math.max(1, Math.min(32, lineOfSightBattleRange));
        this.randomWalkingEnabled = randomWalkingEnabled;
        this.randomWalkingRadius = sanitizedRandomWalkingRadius;

        // Enabling walking picks a fresh idle delay. Disabling it stops the clone and snaps it
        // back to its anchor and stored facing.
        this.ensureRandomWalkingAnchorInitialized();
        if (this.randomWalkingEnabled) {
            this.resetRandomWalkingTarget();
        } else {
            this.stopRandomWalkingAndReturnToAnchor();
        }
        refreshDisplayNameFromOwnerAndCustomName();

        // Runs after the display name refresh, so the trainer is named from the custom name just
        // written.
        createTrainer();
        markPersistentDataDirty();
    }

    private void initializeRandomWalkingAnchor(class_243 pos) {
        // Only the position is used, and the facing is kept separately in CLONE_YAW.
        this.randomWalkingAnchorX = pos.field_1352;
        this.randomWalkingAnchorY = pos.field_1351;
        this.randomWalkingAnchorZ = pos.field_1350;
    }

    private void ensureRandomWalkingAnchorInitialized() {
        // Any single non-finite coordinate resets all three to the current position.
        if (Double.isFinite(this.randomWalkingAnchorX)
            && Double.isFinite(this.randomWalkingAnchorY)
            && Double.isFinite(this.randomWalkingAnchorZ)) {
            return;
        }
        initializeRandomWalkingAnchor(this.method_19538());
    }

    private void resetRandomWalkingTarget() {
        this.randomWalkingTarget = null;
        // Example: a random 0..35 added to 25 gives between 25 and 60 ticks.
        this.randomWalkingTargetCooldown = RANDOM_WALKING_MIN_IDLE_TICKS + field_5974.method_43048(RANDOM_WALKING_IDLE_VARIANCE_TICKS + 1);
    }

    private void stopRandomWalkingAndReturnToAnchor() {
        // Zeroes motion before moving back to the anchor, then restores the placement yaw.
        this.resetRandomWalkingTarget();
        class_243 anchor = this.getRandomWalkingAnchorPosition();
        this.method_18799(class_243.field_1353);
        this.method_5814(anchor.field_1352, anchor.field_1351, anchor.field_1350);
        this.applyCloneYaw(this.field_6011.method_12789(CLONE_YAW));
    }

    /**
     * Asks Cobblemon's battle registry. A finished battle clears only the id here, without
     * removing the battle's context or registration.
     */
    private boolean hasActiveBattleNow() {
        if (this.currentBattleId == null) {
            return false;
        }

        PokemonBattle cloneBattle = com.cobblemon.mod.common.Cobblemon.INSTANCE.getBattleRegistry().getBattle(this.currentBattleId);
        if (cloneBattle != null) {
            return true;
        }

        this.currentBattleId = null;
        return false;
    }

    /**
     * Copies this clone's state into a new walking clone. The suppress flag is set before removal
     * so the config file survives, and the new entity is added after this one is removed.
     */
    private void convertToWalkingClone(class_3218 serverLevel) {
        WalkingBattleCloneEntity walkingClone = new WalkingBattleCloneEntity(ModContent.WALKING_BATTLE_CLONE_ENTITY.get(), serverLevel);
        walkingClone.copyFromStaticClone(this);
        this.suppressConfigFileRemoval = true;
        this.method_31472();
        serverLevel.method_8649(walkingClone);
    }

    public String getCloneDisplayName() {
        return this.field_6011.method_12789(DISPLAY_NAME);
    }

    /**
     * Uses the same naming rule as refreshDisplayNameFromOwnerAndCustomName, but works from
     * CUSTOM_NAME directly instead of the cached DISPLAY_NAME.
     */
    public String getBattleName() {
        // Reads the custom name fresh on each call, so the battle name changes as soon as
        // CUSTOM_NAME does.
        String customName = this.field_6011.method_12789(CUSTOM_NAME);
        if (customName != null && !customName.isBlank()) {
            return customName;
        }
        return getOwnerName() + "'s Battle Clone";
    }

    public String getCloneCustomName() {
        return this.field_6011.method_12789(CUSTOM_NAME);
    }

    /**
     * Updates only the custom name. The cached display name is recomputed later, for example by
     * configure or a config import.
     */
    public void setCloneCustomName(String name) {
        this.field_6011.method_12778(CUSTOM_NAME, name != null ? name : "");
        markPersistentDataDirty();
    }

    public String getLinkId() {
        return this.field_6011.method_12789(LINK_ID);
    }

    /**
     * The server field is used when non-empty. Otherwise the tracked string is split on the unit
     * separator, each part normalised, blanks dropped, and duplicates removed keeping first order.
     */
    public java.util.List<String> getRequiredDefeatLinkIds() {
        if (!this.requiredDefeatLinkIds.isEmpty()) {
            return java.util.List.copyOf(this.requiredDefeatLinkIds);
        }

        String encoded = this.field_6011.method_12789(REQUIRED_DEFEAT_LINK_IDS);
        if (encoded == null || encoded.isBlank()) {
            return java.util.List.of();
        }

        java.util.List<String> parsed = new ArrayList<>();
        for (String part : encoded.split("\u001F")) {
            String normalized = CloneLinkUtils.normalizeLinkId(part);
            if (!normalized.isBlank()) {
                parsed.add(normalized);
            }
        }
        return java.util.List.copyOf(new java.util.LinkedHashSet<>(parsed));
    }

    public String getRequiredDefeatsLockedMessage() {
        return this.field_6011.method_12789(REQUIRED_DEFEATS_LOCKED_MESSAGE);
    }

    public String getSelectedSkin() {
        return this.field_6011.method_12789(SELECTED_SKIN);
    }

    public void setSelectedSkin(String skinName) {
        this.field_6011.method_12778(SELECTED_SKIN, skinName != null ? skinName : "");
        markPersistentDataDirty();
    }

    public boolean isConfigured() {
        return this.field_6011.method_12789(CONFIGURED);
    }

    public boolean isLevel50Forced() {
        return this.field_6011.method_12789(LEVEL_50_FORCED);
    }

    public boolean isNoBagItems() {
        return this.field_6011.method_12789(NO_BAG_ITEMS);
    }

    public boolean isNoHeldItems() {
        return this.field_6011.method_12789(NO_HELD_ITEMS);
    }

    public boolean isMonotype() {
        return this.field_6011.method_12789(MONOTYPE);
    }

    public boolean isNoLegendary() {
        return this.field_6011.method_12789(NO_LEGENDARY);
    }

    public String getBattleFormatCustom() {
        return this.field_6011.method_12789(BATTLE_FORMAT_CUSTOM);
    }

    public int getLevelLimit() {
        return this.field_6011.method_12789(LEVEL_LIMIT);
    }

    public String getAIDifficulty() {
        return this.field_6011.method_12789(AI_DIFFICULTY);
    }

    public int getWins() {
        return this.field_6011.method_12789(WINS);
    }

    public int getLosses() {
        return this.field_6011.method_12789(LOSSES);
    }

    public int getForcedBattleLevel() {
        return this.field_6011.method_12789(FORCED_BATTLE_LEVEL);
    }

    public boolean isNoTera() {
        return this.field_6011.method_12789(NO_TERA);
    }

    public boolean isNoDynamax() {
        return this.field_6011.method_12789(NO_DYNAMAX);
    }

    public boolean isTeraSlotRestrictionEnabled() {
        return this.field_6011.method_12789(TERA_SLOT_RESTRICTION_ENABLED);
    }

    public boolean isDynamaxSlotRestrictionEnabled() {
        return this.field_6011.method_12789(DYNAMAX_SLOT_RESTRICTION_ENABLED);
    }

    /**
     * Clients decode the synced string, while the server returns a copy of its field, so callers
     * cannot change the stored set.
     */
    public Set<Integer> getAllowedTeraSlots() {
        if (this.method_37908() != null && this.method_37908().field_9236) {
            return decodeSlotSet(this.field_6011.method_12789(ALLOWED_TERA_SLOTS));
        }
        return new HashSet<>(this.allowedTeraSlots);
    }

    public Set<Integer> getAllowedDynamaxSlots() {
        if (this.method_37908() != null && this.method_37908().field_9236) {
            return decodeSlotSet(this.field_6011.method_12789(ALLOWED_DYNAMAX_SLOTS));
        }
        return new HashSet<>(this.allowedDynamaxSlots);
    }

    public boolean isInfiniteRewards() {
        return this.field_6011.method_12789(INFINITE_REWARDS);
    }

    public boolean isRandomSavedTeamsOnChallenge() {
        return this.field_6011.method_12789(RANDOM_SAVED_TEAMS_ON_CHALLENGE);
    }

    public boolean isCoopBattleEnabled() {
        return this.field_6011.method_12789(COOP_BATTLE_ENABLED);
    }

    /**
     * On the client the cache is filled lazily from the synced string and is emptied in
     * method_5674 when that value changes, so an empty cache triggers a fresh parse. On the server
     * the list holds the pool's own names. Blank names are skipped.
     */
    public java.util.List<String> getRandomSavedTeamPoolNames() {
        // An empty cache triggers a parse, so on the server an empty pool re-reads the tracked
        // string. That string is kept in step whenever the pool changes.
        if (this.savedTeamPoolNames.isEmpty()) {
            String encodedNames = this.field_6011.method_12789(RANDOM_SAVED_TEAM_POOL_NAMES);
            if (encodedNames != null && !encodedNames.isBlank()) {
                String[] split = encodedNames.split("\u001F");
                for (String name : split) {
                    if (!name.isBlank()) {
                        this.savedTeamPoolNames.add(name);
                    }
                }
            }
        }
        return new java.util.ArrayList<>(this.savedTeamPoolNames);
    }

    public java.util.List<String> getRematchSavedTeamPoolNames() {
        if (this.rematchSavedTeamPoolNames.isEmpty()) {
            String encodedNames = this.field_6011.method_12789(REMATCH_SAVED_TEAM_POOL_NAMES);
            if (encodedNames != null && !encodedNames.isBlank()) {
                String[] split = encodedNames.split("\u001F");
                for (String name : split) {
                    if (!name.isBlank()) {
                        this.rematchSavedTeamPoolNames.add(name);
                    }
                }
            }
        }
        return new java.util.ArrayList<>(this.rematchSavedTeamPoolNames);
    }

    /**
     * Runs when a tracked value changes. On the client it drops the matching cached name list, so
     * the next getter call parses the new value again.
     */
    @Override
    public void method_5674(class_2940<?> key) {
        // The server returns right after the parent call, so its name lists are never cleared
        // here.
        super.method_5674(key);
        if (!this.method_37908().method_8608()) {
            return;
        }
        if (key == RANDOM_SAVED_TEAM_POOL_NAMES) {
            this.savedTeamPoolNames.clear();
        } else if (key == REMATCH_SAVED_TEAM_POOL_NAMES) {
            this.rematchSavedTeamPoolNames.clear();
        }
    }

    public String getBattleMusic() {
        return this.field_6011.method_12789(BATTLE_MUSIC);
    }

    public String getRewardWinCommand() {
        return this.field_6011.method_12789(REWARD_WIN_COMMAND);
    }

    public String getRewardLossCommand() {
        return this.field_6011.method_12789(REWARD_LOSS_COMMAND);
    }

    /**
     * Split by side: clients read the tracked flag and the server reads the field. The dialogue
     * getters below follow the same rule.
     */
    public boolean isRewardWinCommandOnePerPlayer() {
        if (this.method_37908() != null && this.method_37908().field_9236) {
            return this.field_6011.method_12789(REWARD_WIN_COMMAND_ONE_PER_PLAYER);
        }
        return this.rewardWinCommandOnePerPlayer;
    }

    /**
     * Clients parse the synced JSON on every call. The server returns a copy of its list.
     */
    public java.util.List<CloneDialogueEntry> getDialogueEntries() {
        if (this.method_37908() != null && this.method_37908().field_9236) {
            return CloneDialogueUtils.fromJson(this.field_6011.method_12789(DIALOGUE_CONFIG_JSON));
        }
        return new java.util.ArrayList<>(this.dialogueEntries);
    }

    public List<CloneDialogueEntry> getLineOfSightDialogueEntries() {
        if (method_37908() != null && method_37908().field_9236) {
            return CloneDialogueUtils.fromJson(this.field_6011.method_12789(LINE_OF_SIGHT_DIALOGUE_CONFIG_JSON));
        }
        return new ArrayList<>(lineOfSightDialogueEntries);
    }

    public boolean isStartBattleAfterDialogue() {
        if (method_37908() != null && method_37908().field_9236) {
            return this.field_6011.method_12789(START_BATTLE_AFTER_DIALOGUE);
        }
        return startBattleAfterDialogue;
    }

    /**
     * On clients the line is clamped to at least 1. The server value was clamped when it was set.
     */
    public int getBattleDialogueStartLine() {
        if (method_37908() != null && method_37908().field_9236) {
            return Math.max(1, this.field_6011.method_12789(BATTLE_DIALOGUE_START_LINE));
        }
        return battleDialogueStartLine;
    }

    public boolean isVictoryDialogueOnWin() {
        if (method_37908() != null && method_37908().field_9236) {
            return this.field_6011.method_12789(VICTORY_DIALOGUE_ON_WIN);
        }
        return victoryDialogueOnWin;
    }

    public int getVictoryDialogueStartLine() {
        if (method_37908() != null && method_37908().field_9236) {
            return Math.max(1, this.field_6011.method_12789(VICTORY_DIALOGUE_START_LINE));
        }
        return victoryDialogueStartLine;
    }

    private int clampDialogueStartLine(int requestedLine, int maxLine) {
        int clampedMax = Math.max(1, maxLine);
        return Math.max(1, Math.min(clampedMax, requestedLine));
    }

    /**
     * Clamps against the interact dialogue list only.
     */
    private int clampBattleDialogueStartLine(int requestedLine) {
        return clampDialogueStartLine(requestedLine, dialogueEntries.size());
    }

    public boolean isLineOfSightVictoryDialogueOnWin() {
        if (method_37908() != null && method_37908().field_9236) {
            return this.field_6011.method_12789(LINE_OF_SIGHT_VICTORY_DIALOGUE_ON_WIN);
        }
        return lineOfSightVictoryDialogueOnWin;
    }

    public int getLineOfSightVictoryDialogueStartLine() {
        if (method_37908() != null && method_37908().field_9236) {
            return Math.max(1, this.field_6011.method_12789(LINE_OF_SIGHT_VICTORY_DIALOGUE_START_LINE));
        }
        return lineOfSightVictoryDialogueStartLine;
    }

    /**
     * Clamps against the current interact entries, so it must run after the entries are replaced.
     */
    public void setVictoryDialogueConfiguration(boolean victoryDialogueOnWin, int victoryDialogueStartLine) {
        this.victoryDialogueOnWin = victoryDialogueOnWin;
        this.victoryDialogueStartLine = clampDialogueStartLine(victoryDialogueStartLine, dialogueEntries.size());
        this.field_6011.method_12778(VICTORY_DIALOGUE_ON_WIN, this.victoryDialogueOnWin);
        this.field_6011.method_12778(VICTORY_DIALOGUE_START_LINE, this.victoryDialogueStartLine);
        markPersistentDataDirty();
    }

    public void setLineOfSightVictoryDialogueConfiguration(boolean lineOfSightVictoryDialogueOnWin, int lineOfSightVictoryDialogueStartLine) {
        this.lineOfSightVictoryDialogueOnWin = lineOfSightVictoryDialogueOnWin;
        this.lineOfSightVictoryDialogueStartLine = clampDialogueStartLine(lineOfSightVictoryDialogueStartLine, lineOfSightDialogueEntries.size());
        this.field_6011.method_12778(LINE_OF_SIGHT_VICTORY_DIALOGUE_ON_WIN, this.lineOfSightVictoryDialogueOnWin);
        this.field_6011.method_12778(LINE_OF_SIGHT_VICTORY_DIALOGUE_START_LINE, this.lineOfSightVictoryDialogueStartLine);
        markPersistentDataDirty();
    }

    /**
     * Keeps the current start lines and victory settings and replaces only the entries and the
     * battle-after flag.
     */
    public void setDialogueConfiguration(List<CloneDialogueEntry> entries, boolean startBattleAfterDialogue) {
        setDialogueConfiguration(entries, startBattleAfterDialogue, battleDialogueStartLine, victoryDialogueOnWin, victoryDialogueStartLine);
    }

    public void setDialogueConfiguration(List<CloneDialogueEntry> entries,
                                         boolean startBattleAfterDialogue,
                                         int battleDialogueStartLine,
                                         boolean victoryDialogueOnWin,
                                         int victoryDialogueStartLine) {
        // The entries are sanitised and replaced first, because the clamps below depend on the new
        // count. All running dialogues and pending victory dialogues are dropped, since their step
        // numbers may no longer match.
        List<CloneDialogueEntry> sanitized = CloneDialogueUtils.sanitize(entries);
        this.dialogueEntries.clear();
        this.dialogueEntries.addAll(sanitized);
        this.activeDialogueSteps.clear();
        this.activeLineOfSightDialoguePlayers.clear();
        this.forceBattleAfterDialoguePlayers.clear();
        this.suppressConfiguredBattleAfterDialoguePlayers.clear();
        this.battleAfterDialogueStepPlayers.clear();
        this.ignoreOncePerPlayerDialoguePlayers.clear();
        this.pendingVictoryDialogueTicks.clear();
        this.pendingVictoryDialogueLineOfSight.clear();
        this.startBattleAfterDialogue = startBattleAfterDialogue;
        this.battleDialogueStartLine = clampDialogueStartLine(battleDialogueStartLine, sanitized.size());
        // Also writes the victory tracked values and saves, then seen keys for removed or changed
        // lines are pruned.
        setVictoryDialogueConfiguration(victoryDialogueOnWin, victoryDialogueStartLine);
        pruneOncePerPlayerDialogueSeenKeys();

        this.field_6011.method_12778(START_BATTLE_AFTER_DIALOGUE, startBattleAfterDialogue);
        this.field_6011.method_12778(BATTLE_DIALOGUE_START_LINE, this.battleDialogueStartLine);
        this.field_6011.method_12778(DIALOGUE_CONFIG_JSON, CloneDialogueUtils.toJson(sanitized));
        markPersistentDataDirty();
    }

    public void setLineOfSightDialogueConfiguration(List<CloneDialogueEntry> entries) {
        // Same reset as setDialogueConfiguration, but for the line-of-sight list. The interact
        // settings are left alone.
        List<CloneDialogueEntry> sanitized = CloneDialogueUtils.sanitize(entries);
        this.lineOfSightDialogueEntries.clear();
        this.lineOfSightDialogueEntries.addAll(sanitized);
        this.activeDialogueSteps.clear();
        this.activeLineOfSightDialoguePlayers.clear();
        this.forceBattleAfterDialoguePlayers.clear();
        this.suppressConfiguredBattleAfterDialoguePlayers.clear();
        this.battleAfterDialogueStepPlayers.clear();
        this.ignoreOncePerPlayerDialoguePlayers.clear();
        this.pendingVictoryDialogueTicks.clear();
        this.pendingVictoryDialogueLineOfSight.clear();
        // The victory start line is clamped again against the new entries.
        setLineOfSightVictoryDialogueConfiguration(lineOfSightVictoryDialogueOnWin, lineOfSightVictoryDialogueStartLine);
        pruneOncePerPlayerDialogueSeenKeys();
        this.field_6011.method_12778(LINE_OF_SIGHT_DIALOGUE_CONFIG_JSON, CloneDialogueUtils.toJson(sanitized));
        markPersistentDataDirty();
    }

    /**
     * Get the current battle ID
     */
    public UUID getCurrentBattleId() {
        return currentBattleId;
    }

    /**
     * Clear the current battle ID
     */
    public void clearCurrentBattle() {
        // Also drops the battle's line-of-sight context and the global battle-to-clone
        // registration. Without an id it only nulls the field.
        if (currentBattleId != null) {
            battleLineOfSightContextByBattleId.remove(currentBattleId);
            CobblemonSecretBaseTrainer.unregisterBattleCloneForBattle(currentBattleId);
        }
        currentBattleId = null;
    }

    /**
     * Check if clone is currently in battle (participating in an active battle)
     */
    public boolean hasActiveBattle() {
        // Same as isInBattle, including clearing a stale id.
        return isInBattle();
    }

    /**
     * Check if clone is currently participating in a battle
     */
    public boolean isInBattle() {
        if (currentBattleId == null) {
            return false;
        }

        // Check if the battle still exists
        Cobblemon.INSTANCE.getBattleRegistry();
        // A battle that is gone from the registry is treated as over, and clearCurrentBattle
        // releases the clone.
        PokemonBattle battle = BattleRegistry.getBattle(currentBattleId);

        if (battle == null) {
            // Battle no longer exists, clear the ID
            clearCurrentBattle();
            return false;
        }

        return true;
    }

    /**
     * Increment win count
     */
    public void incrementWins() {
        // Updates the field and then the tracked value, so the saved and synced counts stay equal.
        wins++;
        this.field_6011.method_12778(WINS, wins);
    }

    /**
     * Increment loss count
     */
    public void incrementLosses() {
        losses++;
        this.field_6011.method_12778(LOSSES, losses);
    }

    /**
     * Add a player to the defeated list
     */
    public void addDefeatedPlayer(String playerName) {
        // Names are de-duplicated by exact text. Locks and rematch checks use the UUID set, not
        // names.
        if (!defeatedPlayers.contains(playerName)) {
            defeatedPlayers.add(playerName);
        }
    }

    /**
     * A null UUID only records the name.
     */
    public void addDefeatedPlayer(UUID playerUuid, String playerName) {
        if (playerUuid != null) {
            defeatedPlayerUuids.add(playerUuid);
        }
        addDefeatedPlayer(playerName);
    }

    public boolean hasPlayerDefeatedClone(UUID playerUuid) {
        return playerUuid != null && defeatedPlayerUuids.contains(playerUuid);
    }

    /**
     * True only when there are rematch teams, the owner is not among the challengers, and every
     * challenger has already beaten the clone. A co-op pair where only one has won uses the normal
     * pool.
     */
    private boolean shouldUseRematchSavedTeamPool(List<class_3222> challengers,
                                                  boolean ownerChallenging) {
        if (ownerChallenging || challengers == null || challengers.isEmpty() || rematchSavedTeamPoolJson.isEmpty()) {
            return false;
        }
        for (class_3222 challenger : challengers) {
            if (challenger == null || !hasPlayerDefeatedClone(challenger.method_5667())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the pool random team loading draws from. Rematch challengers get the rematch pool.
     * Everyone else gets the normal pool minus any team that is also in the rematch pool, matched
     * by name and JSON. Example: normal [A, B] with rematch [B] gives [A].
     */
    private List<List<String>> getSavedTeamPoolForChallengers(List<class_3222> challengers,
                                                              boolean ownerChallenging) {
        if (savedTeamPoolJson.isEmpty() && rematchSavedTeamPoolJson.isEmpty()) {
            return savedTeamPoolJson;
        }

        Set<String> rematchKeys = collectSavedTeamPoolEntryKeys(rematchSavedTeamPoolJson, rematchSavedTeamPoolNames);
        boolean useRematchPool = shouldUseRematchSavedTeamPool(challengers, ownerChallenging);
        if (!useRematchPool) {
            if (rematchKeys.isEmpty()) {
                return savedTeamPoolJson;
            }

            List<List<String>> normalPool = new ArrayList<>();
            addSavedTeamPoolEntries(savedTeamPoolJson, savedTeamPoolNames, rematchKeys, new LinkedHashSet<>(), normalPool);
            return normalPool;
        }

        return rematchSavedTeamPoolJson;
    }

    /**
     * Insertion order is kept. Only membership matters to callers.
     */
    private Set<String> collectSavedTeamPoolEntryKeys(List<List<String>> teamPoolJson, List<String> teamPoolNames) {
        Set<String> keys = new LinkedHashSet<>();
        for (int i = 0; i < teamPoolJson.size(); i++) {
            keys.add(getSavedTeamPoolEntryKey(teamPoolJson, teamPoolNames, i));
        }
        return keys;
    }

    /**
     * Skips empty teams, excluded keys and keys already added, so duplicates inside the source
     * pool appear only once.
     */
    private void addSavedTeamPoolEntries(List<List<String>> sourceTeamPoolJson,
                                         List<String> sourceTeamPoolNames,
                                         Set<String> excludedKeys,
                                         Set<String> addedKeys,
                                         List<List<String>> output) {
        for (int i = 0; i < sourceTeamPoolJson.size(); i++) {
            List<String> teamJson = sourceTeamPoolJson.get(i);
            if (teamJson == null || teamJson.isEmpty()) {
                continue;
            }
            String entryKey = getSavedTeamPoolEntryKey(sourceTeamPoolJson, sourceTeamPoolNames, i);
            if (!excludedKeys.contains(entryKey) && addedKeys.add(entryKey)) {
                output.add(teamJson);
            }
        }
    }

    /**
     * Two entries match only when both the name and every JSON string are equal. A missing name
     * counts as "".
     */
    private String getSavedTeamPoolEntryKey(List<List<String>> teamPoolJson, List<String> teamPoolNames, int index) {
        List<String> teamJson = index >= 0 && index < teamPoolJson.size()
            ? teamPoolJson.get(index)
            : Collections.emptyList();
        String teamName = index >= 0 && index < teamPoolNames.size() ? teamPoolNames.get(index) : "";
        return "name|" + (teamName == null ? "" : teamName) + "|json|" + String.join("\u001F", teamJson);
    }

    /**
     * Get all defeated player names
     */
    public List<String> getDefeatedPlayers() {
        // Returns copies, so callers cannot change the stored lists.
        return new ArrayList<>(defeatedPlayers);
    }

    /**
     * Get the cloned team
     */
    public List<Pokemon> getClonedTeam() {
        return new ArrayList<>(clonedTeam);
    }

    /**
     * Rebuilds Pokémon from species name, level and nickname only, so moves, stats and items come
     * from the species defaults. Unknown species are skipped with an error log, and the trainer is
     * rebuilt only if something loaded.
     */
    @Deprecated
    public void loadTeamFromSummaries(List<TeamInfoPacket.PokemonSummary> summaries) {
        clonedTeam.clear();
        teamSize = 0;

        for (TeamInfoPacket.PokemonSummary summary : summaries) {
            try {
                Species species = PokemonSpecies.INSTANCE.getByName(summary.species().toLowerCase());

                if (species != null) {
                    Pokemon pokemon = new Pokemon();
                    pokemon.setSpecies(species);
                    pokemon.setLevel(summary.level());

                    if (summary.nickname() != null && !summary.nickname().isEmpty()) {
                        pokemon.setNickname(class_2561.method_43470(summary.nickname()));
                    }

                    pokemon.heal();
                    clonedTeam.add(pokemon);
                    teamSize++;
                }
            } catch (Exception e) {
                // Pokemon species not found or failed to create
                CobblemonSecretBaseTrainer.LOGGER.error("Failed to load Pokemon from summary: " + summary.species(), e);
            }
        }

        if (!clonedTeam.isEmpty()) {
            pruneGimmickSlotSelections();
            createTrainer();
        }
    }

    /**
     * Load team from full JSON data
     */
    public void loadTeamFromJson(List<String> pokemonJsonList, class_5455 registryAccess) {
        // Public loads also add the team to the random saved pool.
        loadTeamFromJson(pokemonJsonList, registryAccess, true);
    }

    /**
     * The team is cleared first, so a list where every entry fails leaves the team empty, and
     * battles are refused until a valid team loads. Each loaded Pokémon is healed.
     */
    private void loadTeamFromJson(List<String> pokemonJsonList, class_5455 registryAccess, boolean addToRandomPool) {
        clonedTeam.clear();
        teamSize = 0;

        Gson gson = new Gson();

        for (String jsonStr : pokemonJsonList) {
            try {
                // Parse the JSON string into a JsonObject
                JsonObject jsonObj = gson.fromJson(jsonStr, JsonObject.class);

                // Create the Pokemon from JSON
                Pokemon pokemon = Pokemon.Companion.loadFromJSON(registryAccess, jsonObj);

                if (pokemon != null) {
                    // Heal to full
                    pokemon.heal();

                    clonedTeam.add(pokemon);
                    teamSize++;
                    CobblemonSecretBaseTrainer.LOGGER.debug("Loaded Pokemon from JSON: {} Lv.{}", pokemon.getSpecies().getName(), pokemon.getLevel());
                } else {
                    CobblemonSecretBaseTrainer.LOGGER.error("Failed to deserialize Pokemon from JSON");
                }
            } catch (Exception e) {
                CobblemonSecretBaseTrainer.LOGGER.error("Failed to load Pokemon from JSON", e);
            }
        }

        if (!clonedTeam.isEmpty()) {
            pruneGimmickSlotSelections();
            createTrainer();
            CobblemonSecretBaseTrainer.LOGGER.info("Loaded team with {} Pokemon from full JSON data", teamSize);
            // Random picks for a battle pass false, so they do not add their own team to the pool
            // again.
            if (addToRandomPool) {
                addTeamToRandomPool(pokemonJsonList);
            }
        }
    }

    /**
     * A team equal to an existing pool entry, string by string, is not added. New names come from
     * the current name count, so the first is "Loaded Team 0". Past 30 teams the oldest entry and
     * its name are removed.
     */
    private void addTeamToRandomPool(List<String> pokemonJsonList) {
        if (pokemonJsonList == null || pokemonJsonList.isEmpty()) {
            return;
        }

        List<String> normalized = new ArrayList<>(pokemonJsonList);
        for (List<String> existing : savedTeamPoolJson) {
            if (existing.equals(normalized)) {
                return;
            }
        }

        savedTeamPoolJson.add(normalized);
        savedTeamPoolNames.add("Loaded Team " + savedTeamPoolNames.size());
        if (savedTeamPoolJson.size() > MAX_SAVED_TEAM_POOL) {
            savedTeamPoolJson.remove(0);
            if (!savedTeamPoolNames.isEmpty()) {
                savedTeamPoolNames.remove(0);
            }
        }
        this.field_6011.method_12778(RANDOM_SAVED_TEAM_POOL_NAMES, String.join("\u001F", savedTeamPoolNames));
    }

    /**
     * Replaces the normal pool from client-sent JSON arrays.
     */
    public void replaceSavedTeamPoolFromEncoded(List<String> names, List<String> encodedTeamPool) {
        replaceEncodedSavedTeamPool(names, encodedTeamPool, savedTeamPoolJson, savedTeamPoolNames,
            RANDOM_SAVED_TEAM_POOL_NAMES);
    }

    public void replaceRematchSavedTeamPoolFromEncoded(List<String> names, List<String> encodedTeamPool) {
        replaceEncodedSavedTeamPool(names, encodedTeamPool, rematchSavedTeamPoolJson, rematchSavedTeamPoolNames,
            REMATCH_SAVED_TEAM_POOL_NAMES);
    }

    /**
     * Each encoded team is a JSON array of strings, and non-primitive elements are skipped. Blank,
     * unparsable or empty teams are dropped. Names are looked up by the encoded index, defaulting
     * to "Team n" with n starting at 1. Example: ["", X, Y] with no names gives X "Team 2" and Y
     * "Team 3". Loading stops at 30 teams.
     */
    private void replaceEncodedSavedTeamPool(List<String> names,
                                             List<String> encodedTeamPool,
                                             List<List<String>> targetJsonPool,
                                             List<String> targetNamePool,
                                             class_2940<String> syncedNameAccessor) {
        targetJsonPool.clear();
        targetNamePool.clear();

        if (encodedTeamPool == null || encodedTeamPool.isEmpty()) {
            this.field_6011.method_12778(syncedNameAccessor, "");
            markPersistentDataDirty();
            return;
        }

        for (int idx = 0; idx < encodedTeamPool.size(); idx++) {
            String encodedTeam = encodedTeamPool.get(idx);
            if (encodedTeam == null || encodedTeam.isBlank()) {
                continue;
            }

            try {
                JsonArray jsonArray = JsonParser.parseString(encodedTeam).getAsJsonArray();
                List<String> teamJson = new ArrayList<>();
                for (JsonElement element : jsonArray) {
                    if (element != null && element.isJsonPrimitive()) {
                        teamJson.add(element.getAsString());
                    }
                }

                if (!teamJson.isEmpty()) {
                    targetJsonPool.add(teamJson);
                    String teamName = names != null && idx < names.size() ? names.get(idx) : ("Team " + (idx + 1));
                    targetNamePool.add(teamName);
                }
            } catch (Exception e) {
                CobblemonSecretBaseTrainer.LOGGER.warn("Failed to decode saved team pool entry", e);
            }

            if (targetJsonPool.size() >= MAX_SAVED_TEAM_POOL) {
                break;
            }
        }

        this.field_6011.method_12778(syncedNameAccessor, String.join("\u001F", targetNamePool));
        markPersistentDataDirty();
    }

    private void loadRandomSavedTeamForBattle(class_5455 registryAccess, List<List<String>> teamPool) {
        // With no pool the current team stays as it is.
        if (teamPool == null || teamPool.isEmpty()) {
            // No saved teams, keep current team
            return;
        }

        // Randomly select a team from the pool
        int randomIndex = this.field_5974.method_43048(teamPool.size());
        // Loads without adding to the pool. The pick uses the entity's own random source, with
        // every team equally likely.
        List<String> selectedTeamJson = teamPool.get(randomIndex);

        // Load the selected team
        loadTeamFromJson(selectedTeamJson, registryAccess, false);
    }

    public class_1277 getRewardInventory() {
        return rewardInventory;
    }

    /**
     * Returns slot 0's stack itself, not a copy.
     */
    public class_1799 getGuaranteedReward() {
        return rewardInventory.method_5438(0);
    }

    public boolean hasGuaranteedReward() {
        return !rewardInventory.method_5438(0).method_7960();
    }

    public boolean hasBonusRewards() {
        // Check slots 1-9 for bonus rewards
        for (int i = 1; i < 10; i++) {
            if (!rewardInventory.method_5438(i).method_7960()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a copy, so changes made by the caller do not touch the stored item.
     */
    public class_1799 getRewardItem() {
        return rewardItem.method_7972();
    }

    /**
     * Stores a copy, and null clears it.
     */
    public void setRewardItem(class_1799 item) {
        this.rewardItem = item != null ? item.method_7972() : class_1799.field_8037;
        this.markPersistentDataDirty();
    }

    public boolean hasRewardItem() {
        return !this.rewardItem.method_7960();
    }

    public int getBattleCooldownMinutes() {
        return this.field_6011.method_12789(BATTLE_COOLDOWN_MINUTES);
    }

    public boolean isOneWinPerPlayer() {
        return this.field_6011.method_12789(ONE_WIN_PER_PLAYER);
    }

    public boolean isLineOfSightBattleEnabled() {
        return this.field_6011.method_12789(LINE_OF_SIGHT_BATTLE_ENABLED);
    }

    public int getLineOfSightBattleRange() {
        return this.field_6011.method_12789(LINE_OF_SIGHT_BATTLE_RANGE);
    }

    public boolean isRandomWalkingEnabled() {
        return this.field_6011.method_12789(RANDOM_WALKING_ENABLED);
    }

    public int getRandomWalkingRadius() {
        return this.field_6011.method_12789(RANDOM_WALKING_RADIUS);
    }

    public boolean isTeamSizeEnabled() {
        return this.field_6011.method_12789(TEAM_SIZE_ENABLED);
    }

    public int getTeamSizeLimit() {
        return this.field_6011.method_12789(TEAM_SIZE_LIMIT);
    }

    public int getCloneTeamSize() {
        return this.teamSize;
    }

    public boolean isRequireRewards() {
        return this.field_6011.method_12789(REQUIRE_REWARDS);
    }

    public boolean hasAnyRewards() {
        // Checks all ten slots, counting the guaranteed and the bonus slots alike.
        for (int i = 0; i < 10; i++) {
            if (!rewardInventory.method_5438(i).method_7960()) {
                return true;
            }
        }
        return false;
    }

    public void setBattleCooldownMinutes(int minutes) {
        // Negative minutes become 0, which turns cooldowns off.
        this.battleCooldownMinutes = Math.max(0, minutes);
        this.field_6011.method_12778(BATTLE_COOLDOWN_MINUTES, this.battleCooldownMinutes);
        this.markPersistentDataDirty();
    }

    public void setCoopBattleEnabled(boolean enabled) {
        // Turning co-op on also turns line of sight off. Turning it off leaves line of sight as it
        // was.
        this.coopBattleEnabled = enabled;
        this.field_6011.method_12778(COOP_BATTLE_ENABLED, enabled);
        if (enabled && this.lineOfSightBattleEnabled) {
            this.lineOfSightBattleEnabled = false;
            this.field_6011.method_12778(LINE_OF_SIGHT_BATTLE_ENABLED, false);
        }
        this.markPersistentDataDirty();
    }

    public void setLineOfSightBattleEnabled(boolean enabled) {
        // Turning line of sight on also turns co-op off.
        if (enabled && this.coopBattleEnabled) {
            this.coopBattleEnabled = false;
            this.field_6011.method_12778(COOP_BATTLE_ENABLED, false);
        }
        this.lineOfSightBattleEnabled = enabled;
        this.field_6011.method_12778(LINE_OF_SIGHT_BATTLE_ENABLED, enabled);
        this.markPersistentDataDirty();
    }

    public void setLineOfSightBattleRange(int range) {
        // Example: 0 becomes 1 and 40 becomes 32.
        int clamped = Math.max(1, Math.min(32, range));
        this.lineOfSightBattleRange = clamped;
        this.field_6011.method_12778(LINE_OF_SIGHT_BATTLE_RANGE, clamped);
        this.markPersistentDataDirty();
    }

    public void setRewardWinCommand(String command) {
        String sanitized = sanitizeRewardCommand(command);
        // Awards are reset only when the sanitised text actually changes, so saving the same
        // command keeps the one-per-player history.
        boolean changed = !sanitized.equals(this.rewardWinCommand);
        this.rewardWinCommand = sanitized;
        this.field_6011.method_12778(REWARD_WIN_COMMAND, sanitized);
        if (changed) {
            this.rewardWinCommandAwardedPlayers.clear();
        }
        this.markPersistentDataDirty();
    }

    public void setRewardLossCommand(String command) {
        String sanitized = sanitizeRewardCommand(command);
        this.rewardLossCommand = sanitized;
        this.field_6011.method_12778(REWARD_LOSS_COMMAND, sanitized);
        this.markPersistentDataDirty();
    }

    public void setRewardWinCommandOnePerPlayer(boolean onePerPlayer) {
        // Switching the flag on starts a fresh record. Switching it off keeps the set, and it
        // applies again if the flag is later switched on without a reset.
        if (onePerPlayer && !this.rewardWinCommandOnePerPlayer) {
            this.rewardWinCommandAwardedPlayers.clear();
        }
        this.rewardWinCommandOnePerPlayer = onePerPlayer;
        this.field_6011.method_12778(REWARD_WIN_COMMAND_ONE_PER_PLAYER, onePerPlayer);
        this.markPersistentDataDirty();
    }

    /**
     * Does nothing on clients. On the server it flags the level data at the clone's block position
     * and then notifies BattleCloneConfigFileManager, so every persistent change reaches both the
     * world save and the clone's config file.
     */
    private void markPersistentDataDirty() {
        if (this.method_37908() == null || this.method_37908().method_8608()) {
            return;
        }

        if (this.method_37908() instanceof class_3218 serverLevel) {
            serverLevel.method_8500(this.method_24515()).method_12008(true);
        }
        BattleCloneConfigFileManager.onCloneUpdated(this);
    }

    /**
     * Null becomes "". The text is trimmed and then cut to 512 characters, so a 600-character
     * command keeps its first 512.
     */
    private String sanitizeRewardCommand(String command) {
        if (command == null) {
            return "";
        }

        String sanitized = command.trim();
        if (sanitized.length() > MAX_REWARD_COMMAND_LENGTH) {
            sanitized = sanitized.substring(0, MAX_REWARD_COMMAND_LENGTH);
        }
        return sanitized;
    }

    /**
     * Starts cooldown for a player after they win
     */
    public void startCooldownForPlayer(UUID playerUUID) {
        // The end time is the current time plus minutes times 60000 ms, so 5 minutes adds 300000
        // ms. A new win replaces the player's earlier end time.
        if (this.battleCooldownMinutes > 0) {
            long cooldownEnd = System.currentTimeMillis() + (this.battleCooldownMinutes * 60L * 1000L);
            this.battleCooldowns.put(playerUUID, cooldownEnd);
        }
    }

    /**
     * Checks if a player is on cooldown
     */
    public boolean isOnCooldown(UUID playerUUID) {
        // Reads the same map as validatePlayerBattleState, but sends no messages.
        if (this.battleCooldownMinutes <= 0) {
            return false; // No cooldown
        }

        Long cooldownEnd = this.battleCooldowns.get(playerUUID);
        if (cooldownEnd == null) {
            return false; // Player never won
        }

        return System.currentTimeMillis() < cooldownEnd;
    }

    /**
     * Nothing happens without a server or a non-blank normalised link id. Otherwise the id is
     * granted in the world's saved link progress.
     */
    private void recordLinkedDefeat(class_3222 winner) {
        if (winner == null || winner.field_13995 == null) {
            return;
        }

        String normalizedLinkId = CloneLinkUtils.normalizeLinkId(this.linkId);
        if (normalizedLinkId.isBlank()) {
            return;
        }

        CloneLinkProgressSavedData.get(winner.field_13995)
                .grant(winner.method_5667(), normalizedLinkId);
    }

    /**
     * The line-of-sight flag is read before clearCurrentBattle removes it. When any challenger
     * won, the clone's losses rise once and each winner gets, in order, rewards, the win command,
     * a cooldown, a defeat record, the link grant and a scheduled victory dialogue. Losers are
     * then ignored. Otherwise wins rise once and each loser gets the loss command.
     */
    public void resolveBattleOutcome(List<class_3222> winningPlayers,
                                     List<class_3222> losingPlayers) {
        List<class_3222> winners = sanitizeBattleOutcomePlayers(winningPlayers);
        List<class_3222> losers = sanitizeBattleOutcomePlayers(losingPlayers);
        boolean useLineOfSightDialogue = this.currentBattleId != null
                && this.battleLineOfSightContextByBattleId.getOrDefault(this.currentBattleId, false);

        clearCurrentBattle();

        if (!winners.isEmpty()) {
            incrementLosses();

            for (class_3222 winner : winners) {
                grantBattleRewards(winner);
                executeRewardWinCommand(winner);
                startCooldownForPlayer(winner.method_5667());
                addDefeatedPlayer(winner.method_5667(), winner.method_5477().getString());
                recordLinkedDefeat(winner);
                scheduleVictoryDialogueForPlayer(winner, useLineOfSightDialogue);
            }
            return;
        }

        if (!losers.isEmpty()) {
            incrementWins();

            for (class_3222 loser : losers) {
                executeRewardLossCommand(loser);
            }
        }
    }

    /**
     * Called when a challenger wins against this clone.
     * Increments losses and grants rewards.
     */
    public void onChallengerWin(class_3222 winner) {
        // Single-player wrappers. They pass empty lists for the other side, so only one branch
        // runs.
        resolveBattleOutcome(List.of(winner), List.of());
    }

    /**
     * Called when a challenger loses against this clone.
     * Increments wins counter.
     */
    public void onChallengerLose(class_3222 loser) {
        resolveBattleOutcome(List.of(), List.of(loser));
    }

    /**
     * Removes nulls and repeated UUIDs. A UUID seen twice keeps its first position, and the last
     * player object with that UUID is used.
     */
    private List<class_3222> sanitizeBattleOutcomePlayers(
            List<class_3222> players) {
        if (players == null || players.isEmpty()) {
            return List.of();
        }

        LinkedHashMap<UUID, class_3222> uniquePlayers = new LinkedHashMap<>();
        for (class_3222 player : players) {
            if (player == null) {
                continue;
            }
            uniquePlayers.put(player.method_5667(), player);
        }
        return List.copyOf(uniquePlayers.values());
    }

    /**
     * Grants rewards to a player who won against this clone.
     * Gives guaranteed item (slot 0) and one random bonus item (slots 1-9).
     */
    private void grantBattleRewards(class_3222 winner) {
        // Give guaranteed reward (slot 0)
        if (hasGuaranteedReward()) {
            // Hands out a copy with a count of one. Unless rewards are infinite, the stored stack
            // loses one item, and the slot is emptied when it runs out. Example: a stack of 3
            // leaves 2.
            class_1799 guaranteedStack = rewardInventory.method_5438(0);
            class_1799 guaranteed = guaranteedStack.method_7972();
            guaranteed.method_7939(1);

            String itemName = guaranteed.method_7909().method_7848().getString();

            // When the first hand-over call returns false, the item goes to the second call
            // instead.
            if (!winner.method_31548().method_7394(guaranteed)) {
                winner.method_7328(guaranteed, false);
            }

            winner.method_43496(class_2561.method_43469(
                "message.cobblemon-secret-base-trainer.reward_received",
                itemName
            ).method_27694(style -> style.method_36139(0x55FF55))); // Green

            // Reduce count in this clone's inventory (if not infinite)
            if (!this.infiniteRewards) {
                guaranteedStack.method_7934(1);
                if (guaranteedStack.method_7960()) {
                    rewardInventory.method_5447(0, class_1799.field_8037);
                }
            }
        }

        // Give one random bonus reward (slots 1-9)
        if (hasBonusRewards()) {
            // Picks uniformly among the non-empty bonus slots, so each winner gets at most one
            // bonus item.
            List<Integer> availableSlots = new ArrayList<>();
            for (int i = 1; i < 10; i++) {
                if (!rewardInventory.method_5438(i).method_7960()) {
                    availableSlots.add(i);
                }
            }

            if (!availableSlots.isEmpty()) {
                // Uses a new Random rather than the entity's random source.
                int randomIndex = new Random().nextInt(availableSlots.size());
                int slotIndex = availableSlots.get(randomIndex);
                class_1799 bonusStack = rewardInventory.method_5438(slotIndex);
                class_1799 bonus = bonusStack.method_7972();
                bonus.method_7939(1);

                String bonusName = bonus.method_7909().method_7848().getString();

                if (!winner.method_31548().method_7394(bonus)) {
                    winner.method_7328(bonus, false);
                }

                winner.method_43496(class_2561.method_43469(
                    "message.cobblemon-secret-base-trainer.bonus_reward",
                    bonusName
                ).method_27694(style -> style.method_36139(0xFFAA00))); // Orange

                // Reduce count in this clone's inventory (if not infinite)
                if (!this.infiniteRewards) {
                    bonusStack.method_7934(1);
                    if (bonusStack.method_7960()) {
                        rewardInventory.method_5447(slotIndex, class_1799.field_8037);
                    }
                }
            }
        }

        // Also give the single reward item if set
        if (hasRewardItem() && !rewardItem.method_7960() && !rewardItem.method_31574(class_2246.field_10124.method_8389())) {
            // The single reward item is handed over as a full copy and never used up, whatever the
            // infinite setting is.
            class_1799 reward = getRewardItem();
            if (!winner.method_31548().method_7394(reward)) {
                winner.method_7328(reward, false);
            }
            winner.method_43496(class_2561.method_43469(
                "message.cobblemon-secret-base-trainer.reward_received",
                reward.method_7964().getString()
            ).method_27694(style -> style.method_36139(0x55FF55)));
        }
        // Saves the reduced reward counts even when nothing was given out.
        markPersistentDataDirty();
    }

    /**
     * Most keys are applied only when present, so partial tags keep current values. Missing keys
     * reset for one-win-per-player, slot restrictions, reward commands, dialogue settings and
     * entries, link ids, lock message and both team pools. Every step writes both the field and
     * the tracked value.
     */
    public void method_5749(class_2487 tag) {
        UUID ownerUUID = null;
        if (tag.method_25928("OwnerUUID")) {
            ownerUUID = tag.method_25926("OwnerUUID");
            field_6011.method_12778(OWNER_UUID, Optional.of(ownerUUID));
        }
        if (tag.method_10545("OwnerName")) {
            String ownerName = tag.method_10558("OwnerName");
            field_6011.method_12778(OWNER_NAME, ownerName);
        }
        if (tag.method_10545("BattleFormat")) {
            // The format is written only to tracked data.
            field_6011.method_12778(BATTLE_FORMAT, tag.method_10558("BattleFormat"));
        }
        if (tag.method_10545("Configured")) {
            boolean configured = tag.method_10577("Configured");
            field_6011.method_12778(CONFIGURED, configured);
        }
        if (tag.method_10545("Level50Forced")) {
            boolean level50Forced = tag.method_10577("Level50Forced");
            this.level50Forced = level50Forced;
            field_6011.method_12778(LEVEL_50_FORCED, level50Forced);
        }
        if (tag.method_10545("NoBagItems")) {
            boolean noBagItems = tag.method_10577("NoBagItems");
            this.noBagItems = noBagItems;
            field_6011.method_12778(NO_BAG_ITEMS, noBagItems);
        }
        if (tag.method_10545("NoHeldItems")) {
            boolean noHeldItems = tag.method_10577("NoHeldItems");
            this.noHeldItems = noHeldItems;
            field_6011.method_12778(NO_HELD_ITEMS, noHeldItems);
        }
        if (tag.method_10545("Monotype")) {
            boolean monotype = tag.method_10577("Monotype");
            this.monotype = monotype;
            field_6011.method_12778(MONOTYPE, monotype);
        }
        if (tag.method_10545("NoLegendary")) {
            boolean noLegendary = tag.method_10577("NoLegendary");
            this.noLegendary = noLegendary;
            field_6011.method_12778(NO_LEGENDARY, noLegendary);
        }
        if (tag.method_10545("BattleFormatCustom")) {
            String formatCustom = tag.method_10558("BattleFormatCustom");
            this.battleFormatCustom = formatCustom;
            field_6011.method_12778(BATTLE_FORMAT_CUSTOM, formatCustom);
        }
        if (tag.method_10545("LevelLimit")) {
            int levelLimit = tag.method_10550("LevelLimit");
            this.levelLimit = levelLimit;
            field_6011.method_12778(LEVEL_LIMIT, levelLimit);
        }
        if (tag.method_10545("AIDifficulty")) {
            String aiDifficulty = tag.method_10558("AIDifficulty");
            this.aiDifficulty = aiDifficulty;
            field_6011.method_12778(AI_DIFFICULTY, aiDifficulty);
        }
        if (tag.method_10545("Wins")) {
            int wins = tag.method_10550("Wins");
            this.wins = wins;
            field_6011.method_12778(WINS, wins);
        }
        if (tag.method_10545("Losses")) {
            int losses = tag.method_10550("Losses");
            this.losses = losses;
            field_6011.method_12778(LOSSES, losses);
        }
        if (tag.method_10545("BattleCooldownMinutes")) {
            int cooldown = tag.method_10550("BattleCooldownMinutes");
            this.battleCooldownMinutes = cooldown;
            field_6011.method_12778(BATTLE_COOLDOWN_MINUTES, cooldown);
        }
        if (tag.method_10545("OneWinPerPlayer")) {
            boolean oneWinPerPlayer = tag.method_10577("OneWinPerPlayer");
            this.oneWinPerPlayer = oneWinPerPlayer;
            field_6011.method_12778(ONE_WIN_PER_PLAYER, oneWinPerPlayer);
        } else {
            this.oneWinPerPlayer = false;
            field_6011.method_12778(ONE_WIN_PER_PLAYER, false);
        }
        if (tag.method_10545("LineOfSightBattleEnabled")) {
            boolean enabled = tag.method_10577("LineOfSightBattleEnabled");
            this.lineOfSightBattleEnabled = enabled;
            field_6011.method_12778(LINE_OF_SIGHT_BATTLE_ENABLED, enabled);
        }
        if (tag.method_10545("LineOfSightBattleRange")) {
            int range = Math.max(1, Math.min(32, tag.method_10550("LineOfSightBattleRange")));
            this.lineOfSightBattleRange = range;
            field_6011.method_12778(LINE_OF_SIGHT_BATTLE_RANGE, range);
        }
        if (tag.method_10545("RandomWalkingEnabled")) {
            boolean enabled = tag.method_10577("RandomWalkingEnabled");
            this.randomWalkingEnabled = enabled;
            field_6011.method_12778(RANDOM_WALKING_ENABLED, enabled);
        }
        if (tag.method_10545("RandomWalkingRadius")) {
            int radius = Math.max(1, Math.min(RANDOM_WALKING_MAX_RADIUS, tag.method_10550("RandomWalkingRadius")));
            this.randomWalkingRadius = radius;
            field_6011.method_12778(RANDOM_WALKING_RADIUS, radius);
        }
        if (tag.method_10545("RandomWalkingAnchorX") && tag.method_10545("RandomWalkingAnchorY")
                && tag.method_10545("RandomWalkingAnchorZ")) {
            this.randomWalkingAnchorX = tag.method_10574("RandomWalkingAnchorX");
            this.randomWalkingAnchorY = tag.method_10574("RandomWalkingAnchorY");
            this.randomWalkingAnchorZ = tag.method_10574("RandomWalkingAnchorZ");
        }
        // Read after the line-of-sight key, so the two modes stay exclusive even when a tag
        // enables both.
        if (tag.method_10545("CoopBattleEnabled")) {
            boolean enabled = tag.method_10577("CoopBattleEnabled");
            this.coopBattleEnabled = enabled;
            field_6011.method_12778(COOP_BATTLE_ENABLED, enabled);
            // Co-op battles and line-of-sight battles are mutually exclusive.
            if (enabled && this.lineOfSightBattleEnabled) {
                this.lineOfSightBattleEnabled = false;
                field_6011.method_12778(LINE_OF_SIGHT_BATTLE_ENABLED, false);
            }
        }
        if (tag.method_10545("TeamSizeEnabled")) {
            boolean enabled = tag.method_10577("TeamSizeEnabled");
            this.teamSizeEnabled = enabled;
            field_6011.method_12778(TEAM_SIZE_ENABLED, enabled);
        }
        if (tag.method_10545("TeamSizeLimit")) {
            int limit = tag.method_10550("TeamSizeLimit");
            this.teamSizeLimit = limit;
            field_6011.method_12778(TEAM_SIZE_LIMIT, limit);
        }
        if (tag.method_10545("RequireRewards")) {
            boolean require = tag.method_10577("RequireRewards");
            this.requireRewards = require;
            field_6011.method_12778(REQUIRE_REWARDS, require);
        }
        if (tag.method_10545("ForcedBattleLevel")) {
            // The forced level exists only as a tracked value.
            int forcedLevel = tag.method_10550("ForcedBattleLevel");
            field_6011.method_12778(FORCED_BATTLE_LEVEL, forcedLevel);
        }
        if (tag.method_10545("NoTera")) {
            boolean noTera = tag.method_10577("NoTera");
            this.noTera = noTera;
            field_6011.method_12778(NO_TERA, noTera);
        }
        if (tag.method_10545("NoDynamax")) {
            boolean noDynamax = tag.method_10577("NoDynamax");
            this.noDynamax = noDynamax;
            field_6011.method_12778(NO_DYNAMAX, noDynamax);
        }
        if (tag.method_10545("TeraSlotRestrictionEnabled")) {
            boolean enabled = tag.method_10577("TeraSlotRestrictionEnabled");
            this.teraSlotRestrictionEnabled = enabled;
            field_6011.method_12778(TERA_SLOT_RESTRICTION_ENABLED, enabled);
        } else {
            this.teraSlotRestrictionEnabled = false;
            field_6011.method_12778(TERA_SLOT_RESTRICTION_ENABLED, false);
        }
        if (tag.method_10545("DynamaxSlotRestrictionEnabled")) {
            boolean enabled = tag.method_10577("DynamaxSlotRestrictionEnabled");
            this.dynamaxSlotRestrictionEnabled = enabled;
            field_6011.method_12778(DYNAMAX_SLOT_RESTRICTION_ENABLED, enabled);
        } else {
            this.dynamaxSlotRestrictionEnabled = false;
            field_6011.method_12778(DYNAMAX_SLOT_RESTRICTION_ENABLED, false);
        }
        // Slot sets are decoded here and pruned against the team size once TeamSize is read
        // further down.
        if (tag.method_10545("AllowedTeraSlots")) {
            this.allowedTeraSlots.clear();
            this.allowedTeraSlots.addAll(decodeSlotSet(tag.method_10558("AllowedTeraSlots")));
            field_6011.method_12778(ALLOWED_TERA_SLOTS, encodeSlotSet(this.allowedTeraSlots));
        } else {
            this.allowedTeraSlots.clear();
            field_6011.method_12778(ALLOWED_TERA_SLOTS, "");
        }
        if (tag.method_10545("AllowedDynamaxSlots")) {
            this.allowedDynamaxSlots.clear();
            this.allowedDynamaxSlots.addAll(decodeSlotSet(tag.method_10558("AllowedDynamaxSlots")));
            field_6011.method_12778(ALLOWED_DYNAMAX_SLOTS, encodeSlotSet(this.allowedDynamaxSlots));
        } else {
            this.allowedDynamaxSlots.clear();
            field_6011.method_12778(ALLOWED_DYNAMAX_SLOTS, "");
        }
        if (tag.method_10545("InfiniteRewards")) {
            boolean infiniteRewards = tag.method_10577("InfiniteRewards");
            this.infiniteRewards = infiniteRewards;
            field_6011.method_12778(INFINITE_REWARDS, infiniteRewards);
        }
        if (tag.method_10545("RandomSavedTeamsOnChallenge")) {
            boolean randomSavedTeams = tag.method_10577("RandomSavedTeamsOnChallenge");
            this.randomSavedTeamsOnChallenge = randomSavedTeams;
            field_6011.method_12778(RANDOM_SAVED_TEAMS_ON_CHALLENGE, randomSavedTeams);
        }
        if (tag.method_10545("BattleMusic")) {
            String battleMusic = tag.method_10558("BattleMusic");
            this.battleMusic = battleMusic;
            field_6011.method_12778(BATTLE_MUSIC, battleMusic);
        }
        // Walking clones get their walking state from the tick conversion. A still clone gets a
        // fresh idle delay and its stored facing.
        ensureRandomWalkingAnchorInitialized();
        if (!this.randomWalkingEnabled) {
            resetRandomWalkingTarget();
            applyCloneYaw(this.field_6011.method_12789(CLONE_YAW));
        }

        // Read whether or not the key exists, so a tag without it clears the link id.
        this.linkId = CloneLinkUtils.normalizeLinkId(tag.method_10558("LinkId"));
        this.field_6011.method_12778(LINK_ID, this.linkId);

        this.requiredDefeatLinkIds.clear();
        // The list holds string tags. The ids are normalised against the link id just read, which
        // is why LinkId is read first.
        if (tag.method_10545("RequiredDefeatLinkIds")) {
            class_2499 requiredIdsTag = tag.method_10554("RequiredDefeatLinkIds", 8);
            List<String> rawRequiredIds = new ArrayList<>();
            for (int i = 0; i < requiredIdsTag.size(); i++) {
                rawRequiredIds.add(requiredIdsTag.method_10608(i));
            }
            this.requiredDefeatLinkIds.addAll(CloneLinkUtils.normalizeRequiredDefeatIds(rawRequiredIds, this.linkId));
        }
        // Synced list values are joined with the unit separator character.
        this.field_6011.method_12778(REQUIRED_DEFEAT_LINK_IDS, String.join("\u001F", this.requiredDefeatLinkIds));
        // A missing message becomes "" after sanitising.
        this.requiredDefeatsLockedMessage = CloneLinkUtils.sanitizeLockMessage(
                tag.method_10545("RequiredDefeatsLockedMessage") ? tag.method_10558("RequiredDefeatsLockedMessage")
                        : "");
        this.field_6011.method_12778(REQUIRED_DEFEATS_LOCKED_MESSAGE, this.requiredDefeatsLockedMessage);
        if (tag.method_10545("RewardWinCommand")) {
            String rewardCommand = sanitizeRewardCommand(tag.method_10558("RewardWinCommand"));
            this.rewardWinCommand = rewardCommand;
            field_6011.method_12778(REWARD_WIN_COMMAND, rewardCommand);
        } else {
            this.rewardWinCommand = "";
            field_6011.method_12778(REWARD_WIN_COMMAND, "");
        }
        if (tag.method_10545("RewardLossCommand")) {
            String rewardCommand = sanitizeRewardCommand(tag.method_10558("RewardLossCommand"));
            this.rewardLossCommand = rewardCommand;
            field_6011.method_12778(REWARD_LOSS_COMMAND, rewardCommand);
        } else {
            this.rewardLossCommand = "";
            field_6011.method_12778(REWARD_LOSS_COMMAND, "");
        }
        if (tag.method_10545("RewardWinCommandOnePerPlayer")) {
            this.rewardWinCommandOnePerPlayer = tag.method_10577("RewardWinCommandOnePerPlayer");
        } else {
            this.rewardWinCommandOnePerPlayer = false;
        }
        field_6011.method_12778(REWARD_WIN_COMMAND_ONE_PER_PLAYER, this.rewardWinCommandOnePerPlayer);
        // Without this key the awarded set is kept as it is. With it the set is replaced, skipping
        // blank or malformed UUIDs.
        if (tag.method_10545("RewardWinCommandAwardedPlayerUUIDs")) {
            this.rewardWinCommandAwardedPlayers.clear();
            class_2499 awardedTag = tag.method_10554("RewardWinCommandAwardedPlayerUUIDs", 8);
            for (int i = 0; i < awardedTag.size(); i++) {
                String raw = awardedTag.method_10608(i);
                if (raw == null || raw.isBlank())
                    continue;
                try {
                    this.rewardWinCommandAwardedPlayers.add(UUID.fromString(raw));
                } catch (Exception ignored) {
                }
            }
        }
        if (tag.method_10545("StartBattleAfterDialogue")) {
            this.startBattleAfterDialogue = tag.method_10577("StartBattleAfterDialogue");
            this.field_6011.method_12778(START_BATTLE_AFTER_DIALOGUE, this.startBattleAfterDialogue);
        } else {
            this.startBattleAfterDialogue = false;
            this.field_6011.method_12778(START_BATTLE_AFTER_DIALOGUE, false);
        }
        if (tag.method_10545("BattleDialogueStartLine")) {
            // Start lines are kept at least 1 here and clamped to the entry counts once the
            // dialogue lists are loaded below.
            this.battleDialogueStartLine = Math.max(1, tag.method_10550("BattleDialogueStartLine"));
        } else {
            this.battleDialogueStartLine = 1;
        }
        this.field_6011.method_12778(BATTLE_DIALOGUE_START_LINE, this.battleDialogueStartLine);
        if (tag.method_10545("VictoryDialogueOnWin")) {
            this.victoryDialogueOnWin = tag.method_10577("VictoryDialogueOnWin");
        } else {
            this.victoryDialogueOnWin = false;
        }
        this.field_6011.method_12778(VICTORY_DIALOGUE_ON_WIN, this.victoryDialogueOnWin);
        if (tag.method_10545("VictoryDialogueStartLine")) {
            this.victoryDialogueStartLine = Math.max(1, tag.method_10550("VictoryDialogueStartLine"));
        } else {
            this.victoryDialogueStartLine = 1;
        }
        if (tag.method_10545("LineOfSightVictoryDialogueOnWin")) {
            this.lineOfSightVictoryDialogueOnWin = tag.method_10577("LineOfSightVictoryDialogueOnWin");
        } else {
            this.lineOfSightVictoryDialogueOnWin = false;
        }
        this.field_6011.method_12778(LINE_OF_SIGHT_VICTORY_DIALOGUE_ON_WIN, this.lineOfSightVictoryDialogueOnWin);
        if (tag.method_10545("LineOfSightVictoryDialogueStartLine")) {
            this.lineOfSightVictoryDialogueStartLine = Math.max(1,
                    tag.method_10550("LineOfSightVictoryDialogueStartLine"));
        } else {
            this.lineOfSightVictoryDialogueStartLine = 1;
        }
        if (tag.method_10545("DialogueConfigJson")) {
            String dialogueJson = tag.method_10558("DialogueConfigJson");
            this.dialogueEntries.clear();
            this.dialogueEntries.addAll(CloneDialogueUtils.fromJson(dialogueJson));
            this.field_6011.method_12778(DIALOGUE_CONFIG_JSON, CloneDialogueUtils.toJson(this.dialogueEntries));
        } else {
            this.dialogueEntries.clear();
            this.field_6011.method_12778(DIALOGUE_CONFIG_JSON, "[]");
        }
        if (tag.method_10545("LineOfSightDialogueConfigJson")) {
            String dialogueJson = tag.method_10558("LineOfSightDialogueConfigJson");
            this.lineOfSightDialogueEntries.clear();
            this.lineOfSightDialogueEntries.addAll(CloneDialogueUtils.fromJson(dialogueJson));
            this.field_6011.method_12778(LINE_OF_SIGHT_DIALOGUE_CONFIG_JSON,
                    CloneDialogueUtils.toJson(this.lineOfSightDialogueEntries));
        } else {
            this.lineOfSightDialogueEntries.clear();
            this.field_6011.method_12778(LINE_OF_SIGHT_DIALOGUE_CONFIG_JSON, "[]");
        }
        // Runs after both lists are loaded, so each start line is checked against its final entry
        // count.
        this.battleDialogueStartLine = clampBattleDialogueStartLine(this.battleDialogueStartLine);
        this.field_6011.method_12778(BATTLE_DIALOGUE_START_LINE, this.battleDialogueStartLine);
        this.victoryDialogueStartLine = clampDialogueStartLine(this.victoryDialogueStartLine,
                this.dialogueEntries.size());
        this.field_6011.method_12778(VICTORY_DIALOGUE_START_LINE, this.victoryDialogueStartLine);
        this.lineOfSightVictoryDialogueStartLine = clampDialogueStartLine(
                this.lineOfSightVictoryDialogueStartLine,
                this.lineOfSightDialogueEntries.size());
        this.field_6011.method_12778(LINE_OF_SIGHT_VICTORY_DIALOGUE_START_LINE, this.lineOfSightVictoryDialogueStartLine);
        // Player keys that are not valid UUIDs are skipped. Players with no non-blank keys are
        // left out.
        if (tag.method_10545("DialogueOncePerPlayerSeen")) {
            this.oncePerPlayerDialogueSeenKeys.clear();
            class_2487 seenByPlayerTag = tag.method_10562("DialogueOncePerPlayerSeen");
            for (String playerKey : seenByPlayerTag.method_10541()) {
                UUID playerId;
                try {
                    playerId = UUID.fromString(playerKey);
                } catch (Exception ignored) {
                    continue;
                }
                class_2499 seenKeysTag = seenByPlayerTag.method_10554(playerKey, 8);
                Set<String> seenKeys = new HashSet<>();
                for (int i = 0; i < seenKeysTag.size(); i++) {
                    String seenKey = seenKeysTag.method_10608(i);
                    if (seenKey != null && !seenKey.isBlank()) {
                        seenKeys.add(seenKey);
                    }
                }
                if (!seenKeys.isEmpty()) {
                    this.oncePerPlayerDialogueSeenKeys.put(playerId, seenKeys);
                }
            }
        }
        // Runs after loading, so seen keys for lines that no longer exist, or are no longer
        // once-per-player, are dropped.
        pruneOncePerPlayerDialogueSeenKeys();
        if (tag.method_10545("CloneCustomName")) {
            this.field_6011.method_12778(CUSTOM_NAME, tag.method_10558("CloneCustomName"));
        }
        // "CustomNameStr" is read only when "CloneCustomName" is missing.
        if (!tag.method_10545("CloneCustomName") && tag.method_10545("CustomNameStr")) {
            this.field_6011.method_12778(CUSTOM_NAME, tag.method_10558("CustomNameStr"));
        }
        if (tag.method_10545("SelectedSkin")) {
            this.field_6011.method_12778(SELECTED_SKIN, tag.method_10558("SelectedSkin"));
        }
        if (tag.method_10545("RewardItem")) {
            this.rewardItem = class_1799.method_57359(this.method_37908().method_30349(), tag.method_10562("RewardItem"));
        }
        // Only slots listed in the tag, with a Slot value from 0 to 9, are overwritten. Slots not
        // in the list keep their current items.
        if (tag.method_10545("RewardInventory")) {
            class_2499 rewardList = tag.method_10554("RewardInventory", 10);
            for (int i = 0; i < rewardList.size() && i < 10; i++) {
                class_2487 itemTag = rewardList.method_10602(i);
                if (itemTag.method_10545("Slot")) {
                    int slot = itemTag.method_10571("Slot");
                    if (slot >= 0 && slot < 10) {
                        this.rewardInventory.method_5447(slot,
                                class_1799.method_57359(this.method_37908().method_30349(), itemTag));
                    }
                }
            }
        }
        // Keys that are not valid UUIDs are skipped, so one bad entry does not stop the rest from
        // loading.
        if (tag.method_10545("BattleCooldowns")) {
            class_2487 cooldownsTag = tag.method_10562("BattleCooldowns");
            this.battleCooldowns.clear();
            for (String key : cooldownsTag.method_10541()) {
                try {
                    UUID uuid = UUID.fromString(key);
                    long timestamp = cooldownsTag.method_10537(key);
                    this.battleCooldowns.put(uuid, timestamp);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        if (tag.method_10545("DefeatedPlayers")) {
            class_2499 playersTag = tag.method_10554("DefeatedPlayers", 8);
            this.defeatedPlayers.clear();
            for (int i = 0; i < playersTag.size(); i++) {
                this.defeatedPlayers.add(playersTag.method_10608(i));
            }
        }
        if (tag.method_10545("DefeatedPlayerUUIDs")) {
            class_2499 uuidsTag = tag.method_10554("DefeatedPlayerUUIDs", 8);
            this.defeatedPlayerUuids.clear();
            for (int i = 0; i < uuidsTag.size(); i++) {
                String raw = uuidsTag.method_10608(i);
                if (raw == null || raw.isBlank())
                    continue;
                try {
                    this.defeatedPlayerUuids.add(UUID.fromString(raw));
                } catch (Exception ignored) {
                }
            }
        }
        // Teams with no JSON strings are dropped. A missing name becomes "Team n", with n being
        // the tag index plus one.
        if (tag.method_10545("SavedTeamPool")) {
            class_2499 teamPoolTag = tag.method_10554("SavedTeamPool", 10);
            this.savedTeamPoolJson.clear();
            this.savedTeamPoolNames.clear();
            for (int i = 0; i < teamPoolTag.size(); i++) {
                class_2487 teamTag = teamPoolTag.method_10602(i);
                class_2499 jsonListTag = teamTag.method_10554("PokemonJson", 8);
                List<String> teamJson = new ArrayList<>();
                for (int j = 0; j < jsonListTag.size(); j++) {
                    teamJson.add(jsonListTag.method_10608(j));
                }
                if (!teamJson.isEmpty()) {
                    this.savedTeamPoolJson.add(teamJson);
                    String teamName = teamTag.method_10545("Name") ? teamTag.method_10558("Name")
                            : ("Team " + (i + 1));
                    this.savedTeamPoolNames.add(teamName);
                }
            }
            this.field_6011.method_12778(RANDOM_SAVED_TEAM_POOL_NAMES, String.join("\u001F", this.savedTeamPoolNames));
        } else {
            this.savedTeamPoolJson.clear();
            this.savedTeamPoolNames.clear();
            this.field_6011.method_12778(RANDOM_SAVED_TEAM_POOL_NAMES, "");
        }
        if (tag.method_10545("RematchSavedTeamPool")) {
            class_2499 teamPoolTag = tag.method_10554("RematchSavedTeamPool", 10);
            this.rematchSavedTeamPoolJson.clear();
            this.rematchSavedTeamPoolNames.clear();
            for (int i = 0; i < teamPoolTag.size(); i++) {
                class_2487 teamTag = teamPoolTag.method_10602(i);
                class_2499 jsonListTag = teamTag.method_10554("PokemonJson", 8);
                List<String> teamJson = new ArrayList<>();
                for (int j = 0; j < jsonListTag.size(); j++) {
                    teamJson.add(jsonListTag.method_10608(j));
                }
                if (!teamJson.isEmpty()) {
                    this.rematchSavedTeamPoolJson.add(teamJson);
                    String teamName = teamTag.method_10545("Name") ? teamTag.method_10558("Name")
                            : ("Team " + (i + 1));
                    this.rematchSavedTeamPoolNames.add(teamName);
                }
            }
            this.field_6011.method_12778(REMATCH_SAVED_TEAM_POOL_NAMES,
                    String.join("\u001F", this.rematchSavedTeamPoolNames));
        } else {
            this.rematchSavedTeamPoolJson.clear();
            this.rematchSavedTeamPoolNames.clear();
            this.field_6011.method_12778(REMATCH_SAVED_TEAM_POOL_NAMES, "");
        }
        // teamSize comes from this key and is not recounted from ClonedTeam.
        if (tag.method_10545("TeamSize")) {
            this.teamSize = tag.method_10550("TeamSize");
            pruneGimmickSlotSelections();
        }
        if (tag.method_10545("DisplayName")) {
            this.field_6011.method_12778(DISPLAY_NAME, tag.method_10558("DisplayName"));
        }
        if (tag.method_10545("OwnerTextureValue")) {
            this.field_6011.method_12778(OWNER_TEXTURE_VALUE, tag.method_10558("OwnerTextureValue"));
        }
        if (tag.method_10545("OwnerTextureSignature")) {
            this.field_6011.method_12778(OWNER_TEXTURE_SIGNATURE, tag.method_10558("OwnerTextureSignature"));
        }
        // Applied right away so the clone faces the right way before its first tick.
        if (tag.method_10545("CloneYaw")) {
            float yaw = tag.method_10583("CloneYaw");
            this.field_6011.method_12778(CLONE_YAW, yaw);
            applyCloneYaw(yaw);
        }
        // Read last, so createTrainer names and configures the trainer from the settings loaded
        // above. Entries without JSON, or that fail to parse, are skipped with a log. Loaded
        // Pokémon are not healed here.
        if (tag.method_10545("ClonedTeam")) {
            class_2499 pokemonListTag = tag.method_10554("ClonedTeam", 10);
            this.clonedTeam.clear();
            for (int i = 0; i < pokemonListTag.size(); i++) {
                class_2487 pokemonTag = pokemonListTag.method_10602(i);
                if (!pokemonTag.method_10545("PokemonJSON")) {
                    CobblemonSecretBaseTrainer.LOGGER.warn("Pokemon at index {} has no PokemonJSON data", i);
                    continue;
                }
                String jsonString = pokemonTag.method_10558("PokemonJSON");
                try {
                    JsonObject jsonObj = JsonParser.parseString(jsonString).getAsJsonObject();
                    Pokemon pokemon = Pokemon.Companion.loadFromJSON(this.method_37908().method_30349(), jsonObj);
                    if (pokemon != null) {
                        this.clonedTeam.add(pokemon);
                    } else {
                        CobblemonSecretBaseTrainer.LOGGER.error("loadFromJSON returned null for Pokemon at index {}", i);
                    }
                } catch (Exception e) {
                    CobblemonSecretBaseTrainer.LOGGER.error("Failed to load Pokemon from JSON at index {}: {}", i,
                            e.getMessage());
                }
            }
            if (!this.clonedTeam.isEmpty()) {
                pruneGimmickSlotSelections();
                createTrainer();
            }
        }
    }

    /**
     * Most settings are written from their fields. Format, configured flag, forced level, custom
     * name, skin, display name, textures and yaw come from tracked data. Empty optional values are
     * left out, and the load method treats a missing key either as unchanged or as reset.
     */
    public void method_5652(class_2487 nbt) {
        UUID ownerUUID = getOwnerUUID();
        if (ownerUUID != null) {
            nbt.method_25927("OwnerUUID", ownerUUID);
        }

        String ownerName = getOwnerName();
        if (ownerName != null && !ownerName.isEmpty()) {
            nbt.method_10582("OwnerName", ownerName);
        }

        nbt.method_10582("BattleFormat", this.field_6011.method_12789(BATTLE_FORMAT));
        nbt.method_10556("Configured", this.field_6011.method_12789(CONFIGURED));
        nbt.method_10556("Level50Forced", this.level50Forced);
        nbt.method_10556("NoBagItems", this.noBagItems);
        nbt.method_10556("NoHeldItems", this.noHeldItems);
        nbt.method_10556("Monotype", this.monotype);
        nbt.method_10556("NoLegendary", this.noLegendary);
        nbt.method_10582("BattleFormatCustom", this.battleFormatCustom);
        nbt.method_10569("LevelLimit", this.levelLimit);
        nbt.method_10582("AIDifficulty", this.aiDifficulty);
        nbt.method_10569("Wins", this.wins);
        nbt.method_10569("Losses", this.losses);
        nbt.method_10569("BattleCooldownMinutes", this.battleCooldownMinutes);
        nbt.method_10556("OneWinPerPlayer", this.oneWinPerPlayer);
        nbt.method_10556("LineOfSightBattleEnabled", this.lineOfSightBattleEnabled);
        nbt.method_10569("LineOfSightBattleRange", this.lineOfSightBattleRange);
        // The anchor is ensured before writing, so NaN coordinates are never saved.
        ensureRandomWalkingAnchorInitialized();
        nbt.method_10556("RandomWalkingEnabled", this.randomWalkingEnabled);
        nbt.method_10569("RandomWalkingRadius", this.randomWalkingRadius);
        nbt.method_10549("RandomWalkingAnchorX", this.randomWalkingAnchorX);
        nbt.method_10549("RandomWalkingAnchorY", this.randomWalkingAnchorY);
        nbt.method_10549("RandomWalkingAnchorZ", this.randomWalkingAnchorZ);
        nbt.method_10556("CoopBattleEnabled", this.coopBattleEnabled);
        nbt.method_10556("TeamSizeEnabled", this.teamSizeEnabled);
        nbt.method_10569("TeamSizeLimit", this.teamSizeLimit);
        nbt.method_10556("RequireRewards", this.requireRewards);
        nbt.method_10569("ForcedBattleLevel", getForcedBattleLevel());
        nbt.method_10556("NoTera", this.noTera);
        nbt.method_10556("NoDynamax", this.noDynamax);
        nbt.method_10556("TeraSlotRestrictionEnabled", this.teraSlotRestrictionEnabled);
        nbt.method_10556("DynamaxSlotRestrictionEnabled", this.dynamaxSlotRestrictionEnabled);
        nbt.method_10582("AllowedTeraSlots", encodeSlotSet(this.allowedTeraSlots));
        nbt.method_10582("AllowedDynamaxSlots", encodeSlotSet(this.allowedDynamaxSlots));
        nbt.method_10556("InfiniteRewards", this.infiniteRewards);
        nbt.method_10556("RandomSavedTeamsOnChallenge", this.randomSavedTeamsOnChallenge);
        nbt.method_10582("BattleMusic", this.battleMusic);
        nbt.method_10582("LinkId", CloneLinkUtils.normalizeLinkId(this.linkId));
        var requiredDefeatIdsTag = new class_2499();
        // Ids are normalised again on save, so the saved list never contains this clone's own link
        // id.
        for (String requiredId : CloneLinkUtils.normalizeRequiredDefeatIds(this.requiredDefeatLinkIds, this.linkId)) {
            requiredDefeatIdsTag.add(class_2519.method_23256(requiredId));
        }
        nbt.method_10566("RequiredDefeatLinkIds", requiredDefeatIdsTag);
        if (this.requiredDefeatsLockedMessage != null && !this.requiredDefeatsLockedMessage.isBlank()) {
            nbt.method_10582("RequiredDefeatsLockedMessage", CloneLinkUtils.sanitizeLockMessage(this.requiredDefeatsLockedMessage));
        }
        nbt.method_10582("RewardWinCommand", this.rewardWinCommand);
        nbt.method_10582("RewardLossCommand", this.rewardLossCommand);
        nbt.method_10556("RewardWinCommandOnePerPlayer", this.rewardWinCommandOnePerPlayer);
        var rewardCommandAwardedTag = new class_2499();
        for (UUID uuid : this.rewardWinCommandAwardedPlayers) {
            rewardCommandAwardedTag.add(class_2519.method_23256(uuid.toString()));
        }
        nbt.method_10566("RewardWinCommandAwardedPlayerUUIDs", rewardCommandAwardedTag);
        nbt.method_10556("StartBattleAfterDialogue", this.startBattleAfterDialogue);
        nbt.method_10569("BattleDialogueStartLine", this.battleDialogueStartLine);
        nbt.method_10556("VictoryDialogueOnWin", this.victoryDialogueOnWin);
        nbt.method_10569("VictoryDialogueStartLine", this.victoryDialogueStartLine);
        nbt.method_10556("LineOfSightVictoryDialogueOnWin", this.lineOfSightVictoryDialogueOnWin);
        nbt.method_10569("LineOfSightVictoryDialogueStartLine", this.lineOfSightVictoryDialogueStartLine);
        nbt.method_10582("DialogueConfigJson", CloneDialogueUtils.toJson(this.dialogueEntries));
        nbt.method_10582("LineOfSightDialogueConfigJson", CloneDialogueUtils.toJson(this.lineOfSightDialogueEntries));
        class_2487 oncePerPlayerSeenTag = new class_2487();
        for (Map.Entry<UUID, Set<String>> entry : this.oncePerPlayerDialogueSeenKeys.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            var seenKeysTag = new class_2499();
            for (String seenKey : entry.getValue()) {
                if (seenKey != null && !seenKey.isBlank()) {
                    seenKeysTag.add(class_2519.method_23256(seenKey));
                }
            }
            if (!seenKeysTag.isEmpty()) {
                oncePerPlayerSeenTag.method_10566(entry.getKey().toString(), seenKeysTag);
            }
        }
        nbt.method_10566("DialogueOncePerPlayerSeen", oncePerPlayerSeenTag);
        String customName = this.field_6011.method_12789(CUSTOM_NAME);
        if (customName != null && !customName.isEmpty()) {
            nbt.method_10582("CloneCustomName", customName);
        }
        String selectedSkin = this.field_6011.method_12789(SELECTED_SKIN);
        if (selectedSkin != null && !selectedSkin.isEmpty()) {
            nbt.method_10582("SelectedSkin", selectedSkin);
        }
        if (!rewardItem.method_7960()) {
            nbt.method_10566("RewardItem", rewardItem.method_57358(method_37908().method_30349()));
        }

        // Each non-empty reward stack is saved with its Slot byte. The load method restores them
        // by that byte.
        var list = new class_2499();
        for (int i = 0; i < 10; i++) {
            class_1799 stack = rewardInventory.method_5438(i);
            if (!stack.method_7960()) {
                var compound = (class_2487) stack.method_57358(method_37908().method_30349());
                compound.method_10567("Slot", (byte) i);
                list.add(compound);
            }
        }
        if (!list.isEmpty()) {
            nbt.method_10566("RewardInventory", list);
        }

        class_2487 cooldownsTag = new class_2487();
        for (var entry : battleCooldowns.entrySet()) {
            cooldownsTag.method_10544(entry.getKey().toString(), entry.getValue());
        }
        nbt.method_10566("BattleCooldowns", cooldownsTag);

        var playersTag = new class_2499();
        for (String player : defeatedPlayers) {
            playersTag.add(class_2519.method_23256(player));
        }
        nbt.method_10566("DefeatedPlayers", playersTag);

        var defeatedUuidsTag = new class_2499();
        for (UUID uuid : defeatedPlayerUuids) {
            defeatedUuidsTag.add(class_2519.method_23256(uuid.toString()));
        }
        nbt.method_10566("DefeatedPlayerUUIDs", defeatedUuidsTag);

        var savedTeamsTag = new class_2499();
        for (int i = 0; i < savedTeamPoolJson.size(); i++) {
            List<String> teamJson = savedTeamPoolJson.get(i);
            if (teamJson == null || teamJson.isEmpty()) {
                continue;
            }

            class_2487 teamTag = new class_2487();
            if (i < savedTeamPoolNames.size()) {
                teamTag.method_10582("Name", savedTeamPoolNames.get(i));
            }
            var jsonListTag = new class_2499();
            for (String json : teamJson) {
                jsonListTag.add(class_2519.method_23256(json));
            }
            teamTag.method_10566("PokemonJson", jsonListTag);
            savedTeamsTag.add(teamTag);
        }
        if (!savedTeamsTag.isEmpty()) {
            nbt.method_10566("SavedTeamPool", savedTeamsTag);
        }

        var rematchSavedTeamsTag = new class_2499();
        for (int i = 0; i < rematchSavedTeamPoolJson.size(); i++) {
            List<String> teamJson = rematchSavedTeamPoolJson.get(i);
            if (teamJson == null || teamJson.isEmpty()) {
                continue;
            }

            class_2487 teamTag = new class_2487();
            if (i < rematchSavedTeamPoolNames.size()) {
                teamTag.method_10582("Name", rematchSavedTeamPoolNames.get(i));
            }
            var jsonListTag = new class_2499();
            for (String json : teamJson) {
                jsonListTag.add(class_2519.method_23256(json));
            }
            teamTag.method_10566("PokemonJson", jsonListTag);
            rematchSavedTeamsTag.add(teamTag);
        }
        if (!rematchSavedTeamsTag.isEmpty()) {
            nbt.method_10566("RematchSavedTeamPool", rematchSavedTeamsTag);
        }

        nbt.method_10569("TeamSize", teamSize);
        nbt.method_10582("DisplayName", getCloneDisplayName());

        String textureValue = this.field_6011.method_12789(OWNER_TEXTURE_VALUE);
        if (textureValue != null && !textureValue.isBlank()) {
            nbt.method_10582("OwnerTextureValue", textureValue);
        }
        String textureSig = this.field_6011.method_12789(OWNER_TEXTURE_SIGNATURE);
        if (textureSig != null && !textureSig.isBlank()) {
            nbt.method_10582("OwnerTextureSignature", textureSig);
        }

        nbt.method_10548("CloneYaw", this.field_6011.method_12789(CLONE_YAW));

        // Each Pokémon is saved as its JSON text. Without a level the team is not written at all.
        if (!clonedTeam.isEmpty() && method_37908() != null) {
            var pokemonListTag = new class_2499();

            for (int i = 0; i < clonedTeam.size(); i++) {
                Pokemon pokemon = clonedTeam.get(i);
                class_2487 pokemonTag = new class_2487();

                JsonObject jsonObj = pokemon.saveToJSON(method_37908().method_30349(), new JsonObject());
                pokemonTag.method_10582("PokemonJSON", jsonObj.toString());
                pokemonListTag.add(pokemonTag);
            }

            nbt.method_10566("ClonedTeam", pokemonListTag);
        }
    }

    @Override
    public void method_5773() {
        // Both sides re-apply the stored yaw every tick, so nothing can turn the clone away from
        // its placement facing.
        super.method_5773();

        try {
            float yaw = this.field_6011.method_12789(CLONE_YAW);
            if (Float.isFinite(yaw)) {
                method_36456(yaw);
                method_5847(yaw);
                method_5636(yaw);
                field_5982 = yaw;
            }
        } catch (Throwable ignored) {
        }

        // Tries again to cache a missing owner skin when the tick counter field is 0, 100 or 200,
        // and only while the owner is online.
        if (!method_37908().field_9236 && this.field_6012 <= 200 && this.field_6012 % 100 == 0) {
            String textureValue = this.field_6011.method_12789(OWNER_TEXTURE_VALUE);
            if ((textureValue == null || textureValue.isBlank())) {
                UUID ownerUUID = getOwnerUUID();
                if (ownerUUID != null && method_37908() instanceof class_3218 serverLevel) {
                    class_3222 owner = serverLevel.method_8503().method_3760().method_14602(ownerUUID);
                    if (owner != null) {
                        cacheOwnerTextureProperty(owner);
                    }
                }
            }
        }

        if (!method_37908().field_9236 && method_37908() instanceof class_3218 serverLevel) {
            // On the first server tick, a stored config file is applied and the clone is then
            // registered with the file manager, once.
            if (!cloneConfigFileRegistered) {
                BattleCloneConfigFileManager.applyStoredConfigIfPresent(this);
                BattleCloneConfigFileManager.onCloneUpdated(this);
                cloneConfigFileRegistered = true;
            }
            if (randomWalkingResumeCooldownTicks > 0) {
                randomWalkingResumeCooldownTicks--;
            }

            // A configured walking clone that is not battling converts once its resume delay has
            // run out. The victory queue and line-of-sight scan then stop for this entity.
            if (randomWalkingEnabled && this.field_6011.method_12789(CONFIGURED) && randomWalkingResumeCooldownTicks <= 0 && !hasActiveBattleNow()) {
                convertToWalkingClone(serverLevel);
            } else {
                tickPendingVictoryDialogueQueue(serverLevel);
                tryStartLineOfSightBattle(serverLevel);
            }
        }
    }

    /**
     * Needs line of sight on, a configured clone and a team. A stale battle id is cleared, while a
     * live battle stops the scan.
     */
    private void tryStartLineOfSightBattle(class_3218 serverLevel) {
        if (!lineOfSightBattleEnabled || !this.field_6011.method_12789(CONFIGURED) || trainer == null || clonedTeam.isEmpty()) {
            return;
        }

        if (currentBattleId != null) {
            var activeBattle = Cobblemon.INSTANCE.getBattleRegistry().getBattle(currentBattleId);
            if (activeBattle != null) {
                return;
            }

            currentBattleId = null;
        }

        int range = Math.max(1, Math.min(32, lineOfSightBattleRange));
        double rangeSquared = (double) range * range;
        long now = serverLevel.method_8510();
        // Expired retry marks are dropped first, so players become eligible again.
        lineOfSightRetryTicks.entrySet().removeIf(entry -> entry.getValue() <= now);

        UUID ownerUUID = getOwnerUUID();
        class_243 clonePos = method_19538();
        class_243 forward = getCloneForward();
        // A vector perpendicular to forward on the ground plane. For yaw 0, forward is (0, 0, 1)
        // and this is (1, 0, 0).
        class_243 right = new class_243(forward.field_1350, 0.0D, -forward.field_1352);

        for (class_3222 player : serverLevel.method_18456()) {
            // Skips players who fail the two player-state checks, the owner, anyone who already
            // beat the clone, anyone in dialogue with it, and anyone still in a retry window.
            if (!player.method_5805() || player.method_7325() || (ownerUUID != null && ownerUUID.equals(player.method_5667())) || hasPlayerDefeatedClone(player.method_5667()) || activeDialogueSteps.containsKey(player.method_5667()) || lineOfSightRetryTicks.containsKey(player.method_5667())) {
                continue;
            }

            // Example: with range 6 and yaw 0, a player 4 blocks ahead and 0.5 to the side passes,
            // with forward 4 and lateral 0.5. At 1.0 to the side the player is skipped.
            class_243 toPlayer = player.method_19538().method_1020(clonePos);
            class_243 flatToPlayer = new class_243(toPlayer.field_1352, 0.0D, toPlayer.field_1350);
            // Players at the clone's own spot, or beyond the range radius, are skipped before the
            // strip test.
            if (flatToPlayer.method_1027() <= 0.0001D || flatToPlayer.method_1027() > rangeSquared) {
                continue;
            }

            // The player has to stand in a narrow strip straight ahead of the clone.
            double forwardDistance = flatToPlayer.method_1026(forward);
            // Players behind the clone, or further ahead than the range, are skipped.
            if (forwardDistance <= 0.0D || forwardDistance > range) {
                continue;
            }

            double lateralOffset = Math.abs(flatToPlayer.method_1026(right));
            if (lateralOffset > LINE_OF_SIGHT_HALF_WIDTH) {
                continue;
            }

            // Blocks between the clone and the player stop the trigger.
            if (!hasClearLineOfSightTo(player)) {
                continue;
            }

            // Every triggered player is held off for 40 ticks, and a link-locked player for 100.
            // This stops the scan from retrying and re-sending the lock message every tick.
            lineOfSightRetryTicks.put(player.method_5667(), now + 40L);

            if (!canPlayerStartLinkedBattle(player, true)) {
                lineOfSightRetryTicks.put(player.method_5667(), now + 100L);
                continue;
            }

            // Line-of-sight dialogue comes first, then interact dialogue. Both force a battle when
            // the dialogue ends, and only one player is handled per tick.
            if (!lineOfSightDialogueEntries.isEmpty()) {
                startDialogueForPlayer(player, true, true, false, false, 0, getPostWinExcludedStep(true), -1);
                return;
            }

            if (hasConfiguredDialogues()) {
                startDialogueForPlayer(player, true, false, false, false, 0, getPostWinExcludedStep(false), -1);
                return;
            }

            String format = this.field_6011.method_12789(BATTLE_FORMAT);
            if (format != null && !format.isBlank()) {
                // If the battle fails to start, the scan moves on to the next player in the same
                // tick.
                startBattle(player, format, true);
                if (currentBattleId != null) {
                    return;
                }
            }
        }
    }

    /**
     * Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0). A near-zero vector falls back to +Z, and
     * the result is normalised.
     */
    private class_243 getCloneForward() {
        float yaw = this.field_6011.method_12789(CLONE_YAW);
        double radians = Math.toRadians(yaw);
        class_243 forward = new class_243(-Math.sin(radians), 0.0D, Math.cos(radians));
        if (forward.method_1027() <= 0.0001D) {
            return new class_243(0.0D, 0.0D, 1.0D);
        }
        return forward.method_1029();
    }

    /**
     * Traces from 1.5 above the clone's feet to a point above the player's feet given by
     * method_5751. It returns true only when the trace reports the miss type, meaning nothing
     * blocked it.
     */
    private boolean hasClearLineOfSightTo(class_3222 player) {
        class_243 start = method_19538().method_1031(0.0D, 1.5D, 0.0D);
        class_243 end = player.method_19538().method_1031(0.0D, player.method_5751(), 0.0D);
        class_239 hitResult = method_37908().method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        return hitResult.method_17783() == class_239.class_240.field_1333;
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // The config file is removed only on the server, when the removal reason's flag is set and
        // the clone is not converting.
        if (method_37908() != null && !method_37908().field_9236 && reason.method_31486() && !suppressConfigFileRemoval) {
            BattleCloneConfigFileManager.onCloneRemoved(this);
        }

        super.method_5650(reason);
        // Unregistered by the current battle name, after the parent removal has run.
        CobblemonSecretBaseTrainer.unregisterBattleClone(getBattleName());
    }

    public boolean method_5863() {
        return true;
    }

    public boolean method_31746() {
        return true;
    }
}
