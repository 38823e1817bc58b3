package com.ralvivel.secretbasetrainer.entity;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueUtils;
import com.ralvivel.secretbasetrainer.progression.CloneLinkUtils;
import com.ralvivel.secretbasetrainer.registry.ModContent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;

public class BattleCloneEntity extends class_1297 {
    private static final class_2940<String> BATTLE_FORMAT = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Boolean> CONFIGURED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> LEVEL_50_FORCED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> NO_BAG_ITEMS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> NO_HELD_ITEMS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> MONOTYPE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> NO_LEGENDARY = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<String> BATTLE_FORMAT_CUSTOM = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> LEVEL_LIMIT = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<String> AI_DIFFICULTY = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Boolean> ONE_WIN_PER_PLAYER = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);

    private static final class_2940<Boolean> LINE_OF_SIGHT_BATTLE_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> LINE_OF_SIGHT_BATTLE_RANGE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);

    // Random walking
    private static final class_2940<Boolean> RANDOM_WALKING_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RANDOM_WALKING_RADIUS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);

    // Optional co-op mode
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
    private static final class_2940<String> BATTLE_MUSIC = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private boolean oneWinPerPlayer = false;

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
        // Co-op always runs as GEN_9_DOUBLES, whatever format was passed in, and that forced
        // format is what gets stored and shown.
        com.gitlab.srcmc.rctapi.api.battle.BattleFormat effectiveFormat = coopBattleEnabled
                ? com.gitlab.srcmc.rctapi.api.battle.BattleFormat.GEN_9_DOUBLES : format;

        // Line-of-sight challenges are turned off whenever co-op is on, even if the caller asked
        // for them.
        boolean effectiveLineOfSightBattleEnabled = lineOfSightBattleEnabled && !coopBattleEnabled;
        // The radius is clamped to 1..32 blocks, so 0 becomes 1 and 100 becomes 32.
        int sanitizedRandomWalkingRadius = Math.max(1, Math.min(32, randomWalkingRadius));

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
        // Uses the same 1..32 clamp as the walking radius, and the value written here must match
        // the field set further down.
        this.field_6011.method_12778(LINE_OF_SIGHT_BATTLE_RANGE, Math.max(1, Math.min(32, lineOfSightBattleRange)));
        this.field_6011.method_12778(RANDOM_WALKING_ENABLED, randomWalkingEnabled);
        this.field_6011.method_12778(RANDOM_WALKING_RADIUS, sanitizedRandomWalkingRadius);

        // CONFIGURED is set only after every synced setting has been written.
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
        // Both slot sets are cleared before the refill, so slots from an earlier configure call
        // never survive.
        this.allowedTeraSlots.clear();
        // The slots are checked against this.teamSize, which this method does not change, so the
        // current team size decides which slots stay.
        this.allowedTeraSlots.addAll(sanitizeSlotSet(allowedTeraSlots, this.teamSize));
        this.allowedDynamaxSlots.clear();
        this.allowedDynamaxSlots.addAll(sanitizeSlotSet(allowedDynamaxSlots, this.teamSize));
        // The synced strings are encoded from the sanitized sets, not from the raw arguments, so
        // the client sees exactly what the server keeps.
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

        // The anchor has to exist before either branch runs, because returning to the anchor reads
        // it.
        this.ensureRandomWalkingAnchorInitialized();
        if (this.randomWalkingEnabled) {
            this.resetRandomWalkingTarget();
        } else {
            // With walking off, the clone is snapped back to its anchor and its stored yaw, so a
            // clone that was walking does not stay wherever it stopped.
            this.stopRandomWalkingAndReturnToAnchor();
        }
        updateDisplayName(effectiveFormat);
        updateDisplayName(effectiveFormat);

        // The trainer is built last, after every setting above has been applied.
        createTrainer();
        markPersistentDataDirty();
    }

    /**
     * Stores the three coordinates of pos as the home point that random walking works around.
     */
    private void initializeRandomWalkingAnchor(class_243 pos) {
        this.randomWalkingAnchorX = pos.field_1352;
        this.randomWalkingAnchorY = pos.field_1351;
        this.randomWalkingAnchorZ = pos.field_1350;
    }

    /**
     * A non-finite coordinate, such as NaN, counts as "no anchor yet". In that case the anchor is
     * taken from the current position; otherwise the stored anchor is kept.
     */
    private void ensureRandomWalkingAnchorInitialized() {
        if (Double.isFinite(this.randomWalkingAnchorX)
            && Double.isFinite(this.randomWalkingAnchorY)
            && Double.isFinite(this.randomWalkingAnchorZ)) {
            return;
        }
        initializeRandomWalkingAnchor(this.method_19538());
    }

    /**
     * Always returns a finite point, because an anchor is set up first when none exists.
     */
    private class_243 getRandomWalkingAnchor() {
        this.ensureRandomWalkingAnchorInitialized();
        return new class_243(
                this.randomWalkingAnchorX,
                this.randomWalkingAnchorY,
            this.randomWalkingAnchorZ
        );
    }

    private void resetRandomWalkingTarget() {
        this.randomWalkingTarget = null;
        // The new cooldown falls in 25..60: nextInt(36) gives 0..35, and 25 is added.
        this.randomWalkingTargetCooldown = 25 + field_5974.method_43048(36);
    }

    /**
     * Clears the walk target, sets velocity to zero and teleports the clone to the anchor with its
     * stored yaw, so nothing carries it on moving.
     */
    private void stopRandomWalkingAndReturnToAnchor() {
        this.resetRandomWalkingTarget();
        class_243 anchor = this.getRandomWalkingAnchor();
        this.method_18799(class_243.field_1353);
        this.method_5814(anchor.field_1352, anchor.field_1351, anchor.field_1350);
        this.applyCloneYaw(this.field_6011.method_12789(CLONE_YAW));
    }

    /**
     * Checks the battle registry and forgets a stale battle id once that battle is no longer
     * registered, so later checks return false right away.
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
     * Replaces this entity with a walking copy in the same level. The copy is made before this
     * entity is removed, because it reads its settings from this one.
     */
    private void convertToWalkingClone(class_3218 serverLevel) {
        WalkingBattleCloneEntity walkingClone = new WalkingBattleCloneEntity(ModContent.WALKING_BATTLE_CLONE_ENTITY.get(), serverLevel);
        walkingClone.copyFromStaticClone(this);
        // Set before removal, so discarding this entity does not delete the config file that the
        // walking copy still relies on.
        this.suppressConfigFileRemoval = true;
        this.method_31472();
        serverLevel.method_8649(walkingClone);
    }

    /**
     * A non-blank custom name wins. Otherwise the name is built as "<owner>'s Battle Clone". The
     * format argument is not read.
     */
    private void updateDisplayName(com.gitlab.srcmc.rctapi.api.battle.BattleFormat format) {
        String customName = this.field_6011.method_12789(CUSTOM_NAME);
        if (customName != null && !customName.isBlank()) {
            this.field_6011.method_12778(DISPLAY_NAME, customName);
        } else {
            String ownerName = getOwnerName();
            this.field_6011.method_12778(DISPLAY_NAME, ownerName + "'s Battle Clone");
        }
    }

    public String getCloneDisplayName() {
        return this.field_6011.method_12789(DISPLAY_NAME);
    }

    /**
     * Uses the same naming rule as updateDisplayName, but works from CUSTOM_NAME directly instead
     * of the cached DISPLAY_NAME.
     */
    public String getBattleName() {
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
     * A null name is stored as an empty string, which the naming rule treats as "no custom name".
     * DISPLAY_NAME is not rebuilt here.
     */
    public void setCloneCustomName(String name) {
        this.field_6011.method_12778(CUSTOM_NAME, name != null ? name : "");
        markPersistentDataDirty();
    }

    public String getLinkId() {
        return this.field_6011.method_12789(LINK_ID);
    }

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

    /**
     * A null skin is stored as an empty string.
     */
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
     * On the client side (field_9236) only the synced string is available, so it is decoded there.
     * On the server a copy of the set is returned, so callers cannot change the stored slots.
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
     * The cache is filled lazily from the synced string and is emptied in method_5674 when that
     * value changes, so an empty cache triggers a fresh parse. Blank names are skipped.
     */
    public java.util.List<String> getRandomSavedTeamPoolNames() {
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
        // Returns a copy so callers cannot change the cache.
        return new java.util.ArrayList<>(this.savedTeamPoolNames);
    }

    /**
     * Follows the same lazy parse-and-cache rule as the random pool, and is invalidated through
     * REMATCH_SAVED_TEAM_POOL_NAMES.
     */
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
     * Runs when a tracked value changes. It drops the matching cached name list, so the next
     * getter call parses the new value again.
     */
    @Override
    public void method_5674(class_2940<?> key) {
        super.method_5674(key);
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
     * The client reads the synced flag, while the server reads its own field.
     */
    public boolean isRewardWinCommandOnePerPlayer() {
        if (this.method_37908() != null && this.method_37908().field_9236) {
            return this.field_6011.method_12789(REWARD_WIN_COMMAND_ONE_PER_PLAYER);
        }
        return this.rewardWinCommandOnePerPlayer;
    }

    /**
     * The client parses the synced JSON, while the server returns a copy of its own list.
     */
    public java.util.List<CloneDialogueEntry> getDialogueEntries() {
        if (this.method_37908() != null && this.method_37908().field_9236) {
            return CloneDialogueUtils.fromJson(this.field_6011.method_12789(DIALOGUE_CONFIG_JSON));
        }
        return new java.util.ArrayList<>(this.dialogueEntries);
    }
}
