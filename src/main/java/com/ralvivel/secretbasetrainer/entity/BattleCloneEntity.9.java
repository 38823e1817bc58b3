package com.ralvivel.secretbasetrainer.entity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueUtils;
import com.ralvivel.secretbasetrainer.progression.CloneLinkUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1277;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

/**
 * Server-side entity that restores a configurable battle clone from saved NBT. Most settings are
 * kept twice, once in a field and once in a tracked data entry, so every load step writes both to
 * keep them in step.
 */
public class BattleCloneEntity extends class_1297 {
    private static final class_2940<String> OWNER_NAME = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13326);
    private static final class_2940<String> BATTLE_FORMAT = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13326);
    private static final class_2940<Boolean> CONFIGURED = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13313);
    private static final class_2940<String> DISPLAY_NAME = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13326);
    private static final class_2940<String> OWNER_TEXTURE_VALUE = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13326);
    private static final class_2940<String> OWNER_TEXTURE_SIGNATURE = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13326);
    private static final class_2940<Float> CLONE_YAW = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13320);
    private static final class_2940<Boolean> LEVEL_50_FORCED = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13323);
    private static final class_2940<Boolean> NO_BAG_ITEMS = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13323);
    private static final class_2940<Boolean> NO_HELD_ITEMS = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13323);
    private static final class_2940<Boolean> MONOTYPE = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13323);
    private static final class_2940<Boolean> NO_LEGENDARY = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13323);
    private static final class_2940<String> BATTLE_FORMAT_CUSTOM = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13326);
    private static final class_2940<Integer> LEVEL_LIMIT = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13327);
    private static final class_2940<String> AI_DIFFICULTY = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13326);
    private static final class_2940<Integer> WINS = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13327);
    private static final class_2940<Integer> LOSSES = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13327);
    private static final class_2940<Integer> BATTLE_COOLDOWN_MINUTES = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13327);
    private static final class_2940<Boolean> ONE_WIN_PER_PLAYER = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13323);
    private static final class_2940<Boolean> LINE_OF_SIGHT_BATTLE_ENABLED = class_2945.method_12791(
            BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> LINE_OF_SIGHT_BATTLE_RANGE = class_2945.method_12791(
            BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RANDOM_WALKING_ENABLED = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13323);
    private static final class_2940<Integer> RANDOM_WALKING_RADIUS = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13327);
    private static final class_2940<Boolean> COOP_BATTLE_ENABLED = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13323);
    private static final class_2940<Boolean> TEAM_SIZE_ENABLED = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13323);
    private static final class_2940<Integer> TEAM_SIZE_LIMIT = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13327);
    private static final class_2940<Boolean> REQUIRE_REWARDS = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13323);
    private static final class_2940<String> CUSTOM_NAME = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13326);
    private static final class_2940<String> SELECTED_SKIN = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13326);
    private static final class_2940<Integer> FORCED_BATTLE_LEVEL = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13327);
    private static final class_2940<Boolean> NO_TERA = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13323);
    private class_1277 rewardInventory = new class_1277(10);

    /**
     * Reads the saved state. Most keys are optional: if a key is missing, its field and tracked
     * value keep whatever they held before. A few settings are always reset when absent, such as
     * one-win-per-player, the tera and dynamax slot restrictions, the reward commands and the
     * dialogue flags, so old saves load with these turned off.
     */
    public void method_5749(class_2487 tag) {
        UUID ownerUUID = null;
        // The owner UUID is only set when the tag holds a UUID. Otherwise the tracked Optional
        // stays unchanged.
        if (tag.method_25928("OwnerUUID")) {
            ownerUUID = tag.method_25926("OwnerUUID");
            field_6011.method_12778(OWNER_UUID, Optional.of(ownerUUID));
        }
        if (tag.method_10545("OwnerName")) {
            String ownerName = tag.method_10558("OwnerName");
            field_6011.method_12778(OWNER_NAME, ownerName);
        }
        if (tag.method_10545("BattleFormat")) {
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
            // The range is clamped to 1..32. A saved 0 becomes 1 and a saved 50 becomes 32.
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
            // The radius uses the same 1..32 clamp as the line-of-sight range.
            int radius = Math.max(1, Math.min(32, tag.method_10550("RandomWalkingRadius")));
            this.randomWalkingRadius = radius;
            field_6011.method_12778(RANDOM_WALKING_RADIUS, radius);
        }
        // The anchor is applied only when all three coordinates are present, so a partial anchor
        // is ignored rather than mixing old and new axes.
        if (tag.method_10545("RandomWalkingAnchorX") && tag.method_10545("RandomWalkingAnchorY")
                && tag.method_10545("RandomWalkingAnchorZ")) {
            this.randomWalkingAnchorX = tag.method_10574("RandomWalkingAnchorX");
            this.randomWalkingAnchorY = tag.method_10574("RandomWalkingAnchorY");
            this.randomWalkingAnchorZ = tag.method_10574("RandomWalkingAnchorZ");
        }
        // This must run after the line-of-sight flag is read, because enabling co-op here turns
        // line-of-sight off.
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
        // A missing key turns the restriction off instead of keeping the prior value.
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
        // The slot set is decoded and then re-encoded, so the tracked string holds the normalised
        // form, not the raw saved text. A missing key empties the set.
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
        // The anchor is initialised before the walking check so that later movement always has a
        // reference point.
        ensureRandomWalkingAnchorInitialized();
        // When walking is off, any pending walk target is dropped and the stored facing is
        // reapplied.
        if (!this.randomWalkingEnabled) {
            resetRandomWalkingTarget();
            applyCloneYaw(this.field_6011.method_12789(CLONE_YAW));
        }

        // The link id is read unconditionally. A missing key passes an empty string to the
        // normaliser.
        this.linkId = CloneLinkUtils.normalizeLinkId(tag.method_10558("LinkId"));
        this.field_6011.method_12778(LINK_ID, this.linkId);

        // The set is cleared before the key check, so a save without the list ends with no
        // requirements. The clone's own link id is passed to the normaliser alongside the raw ids.
        this.requiredDefeatLinkIds.clear();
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
        // The lock message is always sanitised, and it is an empty string when absent.
        this.requiredDefeatsLockedMessage = CloneLinkUtils.sanitizeLockMessage(
                tag.method_10545("RequiredDefeatsLockedMessage") ? tag.method_10558("RequiredDefeatsLockedMessage")
                        : "");
        this.field_6011.method_12778(REQUIRED_DEFEATS_LOCKED_MESSAGE, this.requiredDefeatsLockedMessage);
        if (tag.method_10545("RewardWinCommand")) {
            // Saved commands are sanitised before they are stored or synced.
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
        // The flag is synced on every load, whether or not the key exists.
        field_6011.method_12778(REWARD_WIN_COMMAND_ONE_PER_PLAYER, this.rewardWinCommandOnePerPlayer);
        // Blank or malformed UUID strings are skipped one by one, so a bad entry does not abort
        // the whole list.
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
            // Start lines are 1-based, and values below 1 are raised to 1 here. The upper bound is
            // applied later, once the dialogue entries are known.
            this.battleDialogueStartLine = Math.max(1, tag.method_10550("BattleDialogueStartLine"));
        } else {
            this.battleDialogueStartLine = 1;
        }
        // This first sync is overwritten by the clamped value further down.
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
        // Entries are parsed and then serialised again, so the tracked JSON is the normalised
        // form. A missing key syncs an empty JSON array.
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
        // The clamps run only after both dialogue lists have loaded, because the victory lines are
        // bounded by their list sizes. For example, a saved line of 9 with 4 entries is clamped
        // against 4.
        this.battleDialogueStartLine = clampBattleDialogueStartLine(this.battleDialogueStartLine);
        this.field_6011.method_12778(BATTLE_DIALOGUE_START_LINE, this.battleDialogueStartLine);
        this.victoryDialogueStartLine = clampVictoryDialogueStartLine(this.victoryDialogueStartLine,
                this.dialogueEntries.size());
        this.field_6011.method_12778(VICTORY_DIALOGUE_START_LINE, this.victoryDialogueStartLine);
        this.lineOfSightVictoryDialogueStartLine = clampVictoryDialogueStartLine(
                this.lineOfSightVictoryDialogueStartLine,
                this.lineOfSightDialogueEntries.size());
        this.field_6011.method_12778(LINE_OF_SIGHT_VICTORY_DIALOGUE_START_LINE, this.lineOfSightVictoryDialogueStartLine);
        // Player keys that are not valid UUIDs are skipped, and players with no non-blank seen
        // keys are not stored.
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
        // The prune step runs after the dialogue entries load, so seen keys can be checked against
        // the current dialogue.
        pruneOncePerPlayerDialogueSeenKeys();
        if (tag.method_10545("CloneCustomName")) {
            this.field_6011.method_12778(CUSTOM_NAME, tag.method_10558("CloneCustomName"));
        }
        // CustomNameStr is only a fallback, used when CloneCustomName is absent.
        if (!tag.method_10545("CloneCustomName") && tag.method_10545("CustomNameStr")) {
            this.field_6011.method_12778(CUSTOM_NAME, tag.method_10558("CustomNameStr"));
        }
        if (tag.method_10545("SelectedSkin")) {
            this.field_6011.method_12778(SELECTED_SKIN, tag.method_10558("SelectedSkin"));
        }
        if (tag.method_10545("RewardItem")) {
            this.rewardItem = class_1799.method_57359(this.method_37908().method_30349(), tag.method_10562("RewardItem"));
        }
        if (tag.method_10545("RewardInventory")) {
            class_2499 rewardList = tag.method_10554("RewardInventory", 10);
            // At most 10 entries are read. Slots outside 0..9 are ignored, and a duplicate slot
            // keeps the later item.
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
        if (tag.method_10545("BattleCooldowns")) {
            class_2487 cooldownsTag = tag.method_10562("BattleCooldowns");
            this.battleCooldowns.clear();
            // Keys that are not UUIDs throw IllegalArgumentException and are skipped. The
            // timestamps are kept as raw longs.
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
        // Teams with no Pokemon JSON are dropped. Unnamed teams get a name from their position in
        // the saved list, so after a drop the numbers can skip: if index 1 is empty, the teams are
        // "Team 1" and "Team 3".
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
            // Names are joined with the unit separator character, the same as the other synced
            // lists.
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
        // A new team size can invalidate slot choices, so the gimmick slots are pruned right away.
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
        // The yaw is applied here as well as in the walking branch above, so the loaded value wins
        // over the earlier tracked one.
        if (tag.method_10545("CloneYaw")) {
            float yaw = tag.method_10583("CloneYaw");
            this.field_6011.method_12778(CLONE_YAW, yaw);
            applyCloneYaw(yaw);
        }
        // A Pokemon with missing or unparseable JSON is logged and skipped, so the team may end up
        // shorter than the saved list.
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
            // The trainer is built only when at least one Pokemon loaded. Slot selections are
            // pruned first, against the actual team.
            if (!this.clonedTeam.isEmpty()) {
                pruneGimmickSlotSelections();
                createTrainer();
            }
        }
    }

}
