package com.ralvivel.secretbasetrainer.entity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.registry.ModContent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1277;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

// Battle Clone Entity
public class BattleCloneEntity extends class_1297 {

    /**
     * Synced data keys are assigned ids in declaration order, so this order must stay the same on
     * both sides; inserting or reordering entries shifts every later id.
     */
    private static final class_2940<String> OWNER_NAME = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> BATTLE_FORMAT = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Boolean> CONFIGURED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13313);
    private static final class_2940<String> DISPLAY_NAME = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    // Skin texture captured from the owner player's profile at spawn time.
    private static final class_2940<String> OWNER_TEXTURE_VALUE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> OWNER_TEXTURE_SIGNATURE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    // Facing yaw the clone was placed with.
    private static final class_2940<Float> CLONE_YAW = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13320);
    private static final class_2940<Boolean> LEVEL_50_FORCED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> NO_BAG_ITEMS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> NO_HELD_ITEMS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> MONOTYPE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> NO_LEGENDARY = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<String> BATTLE_FORMAT_CUSTOM = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> LEVEL_LIMIT = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<String> AI_DIFFICULTY = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> WINS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> LOSSES = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> BATTLE_COOLDOWN_MINUTES = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> ONE_WIN_PER_PLAYER = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> LINE_OF_SIGHT_BATTLE_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> LINE_OF_SIGHT_BATTLE_RANGE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RANDOM_WALKING_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RANDOM_WALKING_RADIUS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> COOP_BATTLE_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> TEAM_SIZE_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> TEAM_SIZE_LIMIT = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> REQUIRE_REWARDS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<String> CUSTOM_NAME = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> SELECTED_SKIN = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> FORCED_BATTLE_LEVEL = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> NO_TERA = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> NO_DYNAMAX = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> TERA_SLOT_RESTRICTION_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DYNAMAX_SLOT_RESTRICTION_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<String> ALLOWED_TERA_SLOTS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> ALLOWED_DYNAMAX_SLOTS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Boolean> INFINITE_REWARDS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> RANDOM_SAVED_TEAMS_ON_CHALLENGE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<String> RANDOM_SAVED_TEAM_POOL_NAMES = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> REMATCH_SAVED_TEAM_POOL_NAMES = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> BATTLE_MUSIC = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> REWARD_WIN_COMMAND = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> REWARD_LOSS_COMMAND = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Boolean> REWARD_WIN_COMMAND_ONE_PER_PLAYER = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> START_BATTLE_AFTER_DIALOGUE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> BATTLE_DIALOGUE_START_LINE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> VICTORY_DIALOGUE_ON_WIN = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> VICTORY_DIALOGUE_START_LINE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> LINE_OF_SIGHT_VICTORY_DIALOGUE_ON_WIN = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> LINE_OF_SIGHT_VICTORY_DIALOGUE_START_LINE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<String> DIALOGUE_CONFIG_JSON = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> LINE_OF_SIGHT_DIALOGUE_CONFIG_JSON = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> LINK_ID = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> REQUIRED_DEFEAT_LINK_IDS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> REQUIRED_DEFEATS_LOCKED_MESSAGE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);

    private static final int VICTORY_DIALOGUE_INITIAL_DELAY_TICKS = 20;
    private static final int MAX_SAVED_TEAM_POOL = 30;
    private static final int MAX_REWARD_WIN_COMMAND_LENGTH = 512;

    private static final Set<String> GIVE_POKEMON_COMMANDS = Set.of("givepokemon", "pokegive");
    private static final Set<String> GIVE_POKEMON_OTHER_COMMANDS = Set.of("givepokemonother", "pokegiveother");
    /**
     * Keys dropped when one clone's settings are copied onto another: owner identity, skin,
     * facing, walk anchor, display name and all per-player battle history stay with the source
     * clone.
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
     * Keys left out of the config file: battle results and per-player history. Unlike the copy set
     * above, owner identity, skin, yaw and walk anchor are kept here.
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

    private List<Pokemon> clonedTeam = new ArrayList<>();
    /**
     * Reward storage with 10 slots.
     */
    private class_1277 rewardInventory = new class_1277(10);
    private class_1799 rewardItem = class_1799.field_8037;
    private Map<UUID, Long> battleCooldowns = new HashMap<>();
    private int battleCooldownMinutes = 0;
    private boolean oneWinPerPlayer = false;
    private boolean lineOfSightBattleEnabled = false;
    private int lineOfSightBattleRange = 6;
    private boolean randomWalkingEnabled = false;
    private int randomWalkingRadius = 4;
    /**
     * NaN marks the walk anchor as not yet set; compare with Double.isNaN, because NaN never
     * equals itself.
     */
    private double randomWalkingAnchorX = Double.NaN;
    private double randomWalkingAnchorY = Double.NaN;
    private double randomWalkingAnchorZ = Double.NaN;
    private class_243 randomWalkingTarget = null;
    private int randomWalkingTargetCooldown = 0;
    private boolean coopBattleEnabled = false;
    /**
     * Per-player tick values for when a line-of-sight battle may be tried again.
     */
    private final Map<UUID, Long> lineOfSightRetryTicks = new HashMap<>();
    private static final double LINE_OF_SIGHT_HALF_WIDTH = 0.8;
    private static final int RANDOM_WALKING_MAX_RADIUS = 32;
    private static final int RANDOM_WALKING_MIN_IDLE_TICKS = 25;
    private static final int RANDOM_WALKING_IDLE_VARIANCE_TICKS = 35;
    private static final double RANDOM_WALKING_SPEED = 0.6;

    private TrainerNPC trainer;
    private boolean level50Forced = false;
    private boolean noBagItems = false;
    private boolean noHeldItems = false;
    private boolean monotype = false;
    private boolean noLegendary = false;
    /**
     * Current team size; pruneGimmickSlotSelections caps stored Tera and Dynamax slots at max(1,
     * teamSize), so at 0 only slot 1 survives.
     */
    private int teamSize = 0;
    private boolean teamSizeEnabled = false;
    private int teamSizeLimit = 6;
    private boolean requireRewards = false;
    private boolean noTera = false;
    private boolean noDynamax = false;
    private boolean teraSlotRestrictionEnabled = false;
    private boolean dynamaxSlotRestrictionEnabled = false;
    private final Set<Integer> allowedTeraSlots = new HashSet<>();
    private final Set<Integer> allowedDynamaxSlots = new HashSet<>();
    private boolean infiniteRewards = false;
    private boolean randomSavedTeamsOnChallenge = false;
    private String battleMusic = "";
    private String rewardWinCommand = "";
    private String rewardLossCommand = "";
    private boolean rewardWinCommandOnePerPlayer = false;
    private final Set<UUID> rewardWinCommandAwardedPlayers = new HashSet<>();
    private boolean startBattleAfterDialogue = false;
    /**
     * Dialogue start lines default to 1, which suggests they count from 1.
     */
    private int battleDialogueStartLine = 1;
    private boolean victoryDialogueOnWin = false;
    private int victoryDialogueStartLine = 1;
    private boolean lineOfSightVictoryDialogueOnWin = false;
    private int lineOfSightVictoryDialogueStartLine = 1;
    private String linkId = "";
    private final List<String> requiredDefeatLinkIds = new ArrayList<>();
    private String requiredDefeatsLockedMessage = "";

    private String battleFormatCustom = "Custom Rules";
    private int levelLimit = 50;
    private String aiDifficulty = "Medium";

    // Battle tracking
    private int wins = 0;
    private int losses = 0;
    private UUID currentBattleId = null;
    /**
     * Names only; the UUID set below is kept alongside it.
     */
    private List<String> defeatedPlayers = new ArrayList<>(); // Names of defeated players
    private final Set<UUID> defeatedPlayerUuids = new HashSet<>();

    private final List<List<String>> savedTeamPoolJson = new ArrayList<>();
    private final List<String> savedTeamPoolNames = new ArrayList<>();
    private final List<List<String>> rematchSavedTeamPoolJson = new ArrayList<>();
    private final List<String> rematchSavedTeamPoolNames = new ArrayList<>();

    private final List<CloneDialogueEntry> dialogueEntries = new ArrayList<>();
    private final List<CloneDialogueEntry> lineOfSightDialogueEntries = new ArrayList<>();
    /**
     * Per-player dialogue state, keyed by player UUID.
     */
    private final Map<UUID, Integer> activeDialogueSteps = new HashMap<>();
    private final Set<UUID> activeLineOfSightDialoguePlayers = new HashSet<>();
    private final Set<UUID> forceBattleAfterDialoguePlayers = new HashSet<>();
    private final Set<UUID> suppressConfiguredBattleAfterDialoguePlayers = new HashSet<>();
    private final Map<UUID, Integer> battleAfterDialogueStepPlayers = new HashMap<>();
    private final Map<UUID, Integer> excludedDialogueStepPlayers = new HashMap<>();
    private final Set<UUID> ignoreOncePerPlayerDialoguePlayers = new HashSet<>();
    private final Map<UUID, Set<String>> oncePerPlayerDialogueSeenKeys = new HashMap<>();
    private final Map<UUID, Integer> pendingVictoryDialogueTicks = new HashMap<>();
    private final Map<UUID, Boolean> pendingVictoryDialogueLineOfSight = new HashMap<>();
    /**
     * Keyed by battle id, not player UUID, so it records whether each running battle began from
     * line of sight.
     */
    private final Map<UUID, Boolean> battleLineOfSightContextByBattleId = new HashMap<>();

    private boolean cloneConfigFileRegistered = false;
    private int randomWalkingResumeCooldownTicks = 0;
    private boolean suppressConfigFileRemoval = false;

    public BattleCloneEntity(class_1299<? extends BattleCloneEntity> entityType, class_1937 level) {
        super((class_1299) entityType, level);
        // Cleared in every constructor, including the one used when the entity type creates the
        // clone on its own.
        this.field_5960 = false;
    }

    public BattleCloneEntity(class_3218 level, class_3222 owner, class_243 pos) {
        this(level, owner, pos, 0f);
    }

    public BattleCloneEntity(class_3218 level, class_3222 owner, class_243 pos, float yaw) {
        this(ModContent.BATTLE_CLONE_ENTITY.get(), level);
        // Owner identity is written before the team, skin and trainer are set up.
        this.field_6011.method_12778(OWNER_UUID, Optional.of(owner.method_5667()));
        this.field_6011.method_12778(OWNER_NAME, owner.method_5477().getString());
        this.field_6011.method_12778(BATTLE_FORMAT, "");
        this.field_6011.method_12778(CONFIGURED, false);
        // Placeholder name shown until the clone is configured
        this.field_6011.method_12778(DISPLAY_NAME, "Right-Click to Configure Battle Clone");
        // Keep the facing the clone was placed with
        this.field_6011.method_12778(CLONE_YAW, yaw);
        // Applied at once so the placed clone faces this way before the first sync.
        this.applyCloneYaw(yaw);
        // Position is set before the walk anchor is taken from it.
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
        try {
            GameProfile profile = owner.method_7334();
            if (profile == null) {
                CobblemonSecretBaseTrainer.LOGGER.warn("[BattleClone] GameProfile is null for owner {} at clone creation.", owner.method_5477().getString());
                return;
            }
            // Only the first 'textures' entry is used; later ones are ignored.
            Property textures = profile.getProperties().get("textures").stream().findFirst().orElse(null);
            if (textures == null) {
                // Returning leaves the synced texture unchanged, so the clone keeps whatever value
                // was there before.
                CobblemonSecretBaseTrainer.LOGGER.warn("[BattleClone] No 'textures' property found for owner {} at clone creation (will retry).", owner.method_5477().getString());
                return;
            }
            String value = textures.value();
            if (value == null || value.isBlank()) {
                CobblemonSecretBaseTrainer.LOGGER.warn("[BattleClone] Texture value is null or blank for owner {}", owner.method_5477().getString());
                return;
            }
            // The value is stored on its own even when there is no signature;
            // buildCachedOwnerProfile then builds an unsigned property.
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
        // Output is sorted and skips null and non-positive entries, so equal sets always encode
        // the same way. Example: {3,1,2} becomes "1,2,3".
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
        Set<Integer> out = new HashSet<>();
        if (encoded == null || encoded.isBlank()) return out;
        // Example: " 2, x,,0,4" decodes to {2,4}, since blank, unparsable and non-positive tokens
        // are skipped.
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
        Set<Integer> out = new HashSet<>();
        if (rawSlots == null || rawSlots.isEmpty()) return out;
        // Even with maxSlots of 0 or less, slot 1 is still allowed. Example: maxSlots 0 turns
        // [1,2] into {1}.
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
        // Same lower bound as sanitizeSlotSet, so slot 1 is kept even when the team is empty.
        int cap = Math.max(1, teamSize);
        allowedTeraSlots.removeIf(s -> s == null || s < 1 || s > cap);
        allowedDynamaxSlots.removeIf(s -> s == null || s < 1 || s > cap);
        // Both synced strings are rewritten every call, even when nothing was removed.
        this.field_6011.method_12778(ALLOWED_TERA_SLOTS, encodeSlotSet(allowedTeraSlots));
        this.field_6011.method_12778(ALLOWED_DYNAMAX_SLOTS, encodeSlotSet(allowedDynamaxSlots));
    }

    /** Build a UUID -> 1-based slot index mapping for the cloned team. */
    private Map<UUID, Integer> buildClonePokemonSlotMap() {
        Map<UUID, Integer> map = new HashMap<>();
        // Slots count from 1 to match the Tera and Dynamax slot sets. Entries that are null or
        // have no UUID are skipped, but the numbering of later entries does not shift.
        for (int i = 0; i < clonedTeam.size(); i++) {
            Pokemon p = clonedTeam.get(i);
            if (p == null) continue;
            UUID u = p.getUuid();
            if (u == null) continue;
            // If two Pokemon share a UUID, the later slot overwrites the earlier one.
            map.put(u, i + 1);
        }
        return map;
    }

    /**
     * Builds a profile for rendering from the cached skin. Returns null when no texture was cached
     * or construction throws.
     */
    public GameProfile buildCachedOwnerProfile() {
        String value = getOwnerTextureValue();
        if (value == null || value.isBlank()) return null;
        try {
            UUID id = getOwnerUUID();
            String name = getOwnerName();
            // When owner UUID or name is missing, the all-zero UUID and an empty name fill in so
            // the profile can still hold the texture.
            GameProfile p = new GameProfile(id != null ? id : new UUID(0L, 0L), name != null ? name : "");
            String sig = getOwnerTextureSignature();
            if (sig != null && !sig.isBlank()) {
                // Uses the signed property form only when a non-blank signature was cached.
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
        this.method_36456(yaw);
        this.method_5847(yaw);
        this.method_5636(yaw);
        // Previous yaw is set to match as well, so there is no turn animation from the old facing.
        this.field_5982 = yaw;
    }

}
