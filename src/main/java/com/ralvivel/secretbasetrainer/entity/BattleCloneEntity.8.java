package com.ralvivel.secretbasetrainer.entity;
import com.ralvivel.secretbasetrainer.config.BattleCloneConfigFileManager;
import com.ralvivel.secretbasetrainer.progression.CloneLinkProgressSavedData;
import com.ralvivel.secretbasetrainer.progression.CloneLinkUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1277;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5455;

/**
 * Custom non-living entity that represents an NPC for Pokémon battles.
 */
public class BattleCloneEntity extends class_1297 {
    // Synced data

    // Battle cooldown (minutes) - 0 = no cooldown
    private static final class_2940<Integer> BATTLE_COOLDOWN_MINUTES =
        class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);

    // One win per player
    private static final class_2940<Boolean> ONE_WIN_PER_PLAYER =
        class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);

    // Line of sight battle enabled
    private static final class_2940<Boolean> LINE_OF_SIGHT_BATTLE_ENABLED =
        class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);

    // Line of sight battle range
    private static final class_2940<Integer> LINE_OF_SIGHT_BATTLE_RANGE =
        class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);

    // Random walking
    private static final class_2940<Boolean> RANDOM_WALKING_ENABLED =
        class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);

    private static final class_2940<Integer> RANDOM_WALKING_RADIUS =
        class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);

    // Co-op battles
    private static final class_2940<Boolean> COOP_BATTLE_ENABLED =
        class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);

    // Team size
    private static final class_2940<Boolean> TEAM_SIZE_ENABLED =
        class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);

    private static final class_2940<Integer> TEAM_SIZE_LIMIT =
        class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);

    // Rewards
    private static final class_2940<Boolean> REQUIRE_REWARDS =
        class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);

    // Reward inventory for battles (10 slots: 1 guaranteed + 9 random)
    private class_1277 rewardInventory = new class_1277(10);

    // Single reward item for battles
    private class_1799 rewardItem = class_1799.field_8037;

    // Reward commands
    private static final class_2940<String> REWARD_WIN_COMMAND =
        class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> REWARD_LOSS_COMMAND =
        class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Boolean> REWARD_WIN_COMMAND_ONE_PER_PLAYER =
        class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);

    // Cooldown end time (epoch millis) per player
    private Map<UUID, Long> battleCooldowns = new HashMap<>();

    private int battleCooldownMinutes = 0;
    private boolean lineOfSightBattleEnabled = false;
    private int lineOfSightBattleRange = 6;
    private boolean coopBattleEnabled = false;
    private int teamSize = 0;
    private boolean infiniteRewards = false;
    private String rewardWinCommand = "";
    private String rewardLossCommand = "";
    private boolean rewardWinCommandOnePerPlayer = false;
    private final Set<UUID> rewardWinCommandAwardedPlayers = new HashSet<>();
    private String linkId = "";

    // Current battle and whether it was started by line of sight
    private UUID currentBattleId = null;
    private final Map<UUID, Boolean> battleLineOfSightContextByBattleId = new HashMap<>();
    private void loadRandomSavedTeamForBattle(class_5455 registryAccess, List<List<String>> teamPool) {
        // A null or empty pool leaves the current team unchanged.
        if (teamPool == null || teamPool.isEmpty()) {
            // No saved teams, keep current team
            return;
        }

        // Randomly select a team from the pool
        int randomIndex = this.field_5974.method_43048(teamPool.size());
        List<String> selectedTeamJson = teamPool.get(randomIndex);

        // Load the selected team
        loadTeamFromJson(selectedTeamJson, registryAccess, false);
    }
    public class_1277 getRewardInventory() {
        return rewardInventory;
    }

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

    public class_1799 getRewardItem() {
        // Returns a copy so callers can't change the stored reward.
        return rewardItem.method_7972();
    }

    public void setRewardItem(class_1799 item) {
        // Stores a copy so later changes to the caller's stack don't alter the reward; null clears
        // it.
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
        for (int i = 0; i < 10; i++) {
            if (!rewardInventory.method_5438(i).method_7960()) {
                return true;
            }
        }
        return false;
    }

    public void setBattleCooldownMinutes(int minutes) {
        // Negative minutes become 0, which means no cooldown.
        this.battleCooldownMinutes = Math.max(0, minutes);
        this.field_6011.method_12778(BATTLE_COOLDOWN_MINUTES, this.battleCooldownMinutes);
        this.markPersistentDataDirty();
    }

    public void setCoopBattleEnabled(boolean enabled) {
        this.coopBattleEnabled = enabled;
        this.field_6011.method_12778(COOP_BATTLE_ENABLED, enabled);
        // Co-op and line-of-sight are mutually exclusive; enabling co-op turns line-of-sight off
        // in both the field and synced data.
        if (enabled && this.lineOfSightBattleEnabled) {
            this.lineOfSightBattleEnabled = false;
            this.field_6011.method_12778(LINE_OF_SIGHT_BATTLE_ENABLED, false);
        }
        this.markPersistentDataDirty();
    }

    public void setLineOfSightBattleEnabled(boolean enabled) {
        // Co-op is cleared before line-of-sight is set so the two are never both true.
        if (enabled && this.coopBattleEnabled) {
            this.coopBattleEnabled = false;
            this.field_6011.method_12778(COOP_BATTLE_ENABLED, false);
        }
        this.lineOfSightBattleEnabled = enabled;
        this.field_6011.method_12778(LINE_OF_SIGHT_BATTLE_ENABLED, enabled);
        this.markPersistentDataDirty();
    }

    public void setLineOfSightBattleRange(int range) {
        // Range is clamped to 1..32, e.g. 0 becomes 1 and 50 becomes 32.
        int clamped = Math.max(1, Math.min(32, range));
        this.lineOfSightBattleRange = clamped;
        this.field_6011.method_12778(LINE_OF_SIGHT_BATTLE_RANGE, clamped);
        this.markPersistentDataDirty();
    }

    public void setRewardWinCommand(String command) {
        String sanitized = sanitizeRewardCommand(command);
        // Changing the win command to a different text resets the one-per-player record so
        // everyone can earn the new command.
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
        // Turning one-per-player on from off starts with an empty awarded set; turning it off
        // keeps the set.
        if (onePerPlayer && !this.rewardWinCommandOnePerPlayer) {
            this.rewardWinCommandAwardedPlayers.clear();
        }
        this.rewardWinCommandOnePerPlayer = onePerPlayer;
        this.field_6011.method_12778(REWARD_WIN_COMMAND_ONE_PER_PLAYER, onePerPlayer);
        this.markPersistentDataDirty();
    }

    private void markPersistentDataDirty() {
        // Persistence only happens on the server; on the client or with no level this returns
        // early.
        if (this.method_37908() == null || this.method_37908().method_8608()) {
            return;
        }

        if (this.method_37908() instanceof class_3218 serverLevel) {
            // Marks the chunk at the clone's block position as needing a save so changed settings
            // get written.
            serverLevel.method_8500(this.method_24515()).method_12008(true);
        }
        BattleCloneConfigFileManager.onCloneUpdated(this);
    }

    private String sanitizeRewardCommand(String command) {
        if (command == null) {
            return "";
        }

        String sanitized = command.trim();
        // Commands are trimmed and capped at 512 characters, e.g. a 600-character command keeps
        // its first 512.
        if (sanitized.length() > 512) {
            sanitized = sanitized.substring(0, 512);
        }
        return sanitized;
    }

    /**
     * Starts cooldown for a player after they win
     */
    public void startCooldownForPlayer(UUID playerUUID) {
        // Only records a cooldown while the configured value is positive; a win with cooldown 0
        // leaves no entry.
        if (this.battleCooldownMinutes > 0) {
            // Convert minutes to epoch millis with long factors so large values don't overflow
            // int, e.g. 30 minutes becomes now + 1,800,000 ms.
            long cooldownEnd = System.currentTimeMillis() + (this.battleCooldownMinutes * 60L * 1000L);
            this.battleCooldowns.put(playerUUID, cooldownEnd);
        }
    }

    /**
     * Checks if a player is on cooldown
     */
    public boolean isOnCooldown(UUID playerUUID) {
        // Reads the local field, not the synced value, so this check follows the last call to
        // setBattleCooldownMinutes on this side.
        if (this.battleCooldownMinutes <= 0) {
            return false; // No cooldown
        }

        Long cooldownEnd = this.battleCooldowns.get(playerUUID);
        if (cooldownEnd == null) {
            return false; // Player never won
        }

        // The cooldown ends exactly at the stored millis; equal or later time means the player may
        // battle again.
        return System.currentTimeMillis() < cooldownEnd;
    }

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

    public void resolveBattleOutcome(List<class_3222> winningPlayers,
                                     List<class_3222> losingPlayers) {
        List<class_3222> winners = sanitizeBattleOutcomePlayers(winningPlayers);
        List<class_3222> losers = sanitizeBattleOutcomePlayers(losingPlayers);
        // Read the line-of-sight flag before clearCurrentBattle runs, since that call comes next
        // and the flag must survive it.
        boolean useLineOfSightDialogue = this.currentBattleId != null
                && this.battleLineOfSightContextByBattleId.getOrDefault(this.currentBattleId, false);

        clearCurrentBattle();

        // Winners take priority: if both lists have players, only the winner branch runs and no
        // loss commands fire.
        if (!winners.isEmpty()) {
            // A challenger win counts as a loss for this clone, once per battle regardless of how
            // many winners.
            incrementLosses();

            for (class_3222 winner : winners) {
                // Per-winner order matters: rewards and the win command run before the cooldown
                // starts and before the defeat is recorded.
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
        resolveBattleOutcome(List.of(winner), List.of());
    }

    /**
     * Called when a challenger loses against this clone.
     * Increments wins counter.
     */
    public void onChallengerLose(class_3222 loser) {
        resolveBattleOutcome(List.of(), List.of(loser));
    }

    private List<class_3222> sanitizeBattleOutcomePlayers(
            List<class_3222> players) {
        // Null or empty input yields an immutable empty list so callers can iterate without
        // checks.
        if (players == null || players.isEmpty()) {
            return List.of();
        }

        // Deduplicate by UUID while keeping first-seen order; a repeated player keeps his position
        // and the later object replaces the earlier one.
        LinkedHashMap<UUID, class_3222> uniquePlayers = new LinkedHashMap<>();
        for (class_3222 player : players) {
            if (player == null) {
                continue;
            }
            uniquePlayers.put(player.method_5667(), player);
        }
        // The returned list is immutable.
        return List.copyOf(uniquePlayers.values());
    }

    /**
     * Grants rewards to a player who won against this clone.
     * Gives guaranteed item (slot 0) and one random bonus item (slots 1-9).
     */
    private void grantBattleRewards(class_3222 winner) {
        // Give guaranteed reward (slot 0)
        if (hasGuaranteedReward()) {
            class_1799 guaranteedStack = rewardInventory.method_5438(0);
            class_1799 guaranteed = guaranteedStack.method_7972();
            // Only one item is given per win, however large the stored stack is.
            guaranteed.method_7939(1);

            String itemName = guaranteed.method_7909().method_7848().getString();

            // If the inventory can't take it, the item is dropped at the player instead of lost.
            if (!winner.method_31548().method_7394(guaranteed)) {
                winner.method_7328(guaranteed, false);
            }

            winner.method_43496(class_2561.method_43469(
                "message.cobblemon-secret-base-trainer.reward_received",
                itemName
            ).method_27694(style -> style.method_36139(0x55FF55))); // Green

            // Reduce count in this clone's inventory (if not infinite)
            if (!this.infiniteRewards) {
                // Shrink the stored stack, not the copy given away; an emptied slot is replaced
                // with the empty stack.
                guaranteedStack.method_7934(1);
                if (guaranteedStack.method_7960()) {
                    rewardInventory.method_5447(0, class_1799.field_8037);
                }
            }
        }

        // Give one random bonus reward (slots 1-9)
        if (hasBonusRewards()) {
            // Only non-empty bonus slots are candidates, so every slot with items has an equal
            // chance regardless of count.
            List<Integer> availableSlots = new ArrayList<>();
            for (int i = 1; i < 10; i++) {
                if (!rewardInventory.method_5438(i).method_7960()) {
                    availableSlots.add(i);
                }
            }

            if (!availableSlots.isEmpty()) {
                // A fresh Random per call, independent of the entity's random source.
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
            class_1799 reward = getRewardItem();
            if (!winner.method_31548().method_7394(reward)) {
                winner.method_7328(reward, false);
            }
            winner.method_43496(class_2561.method_43469(
                "message.cobblemon-secret-base-trainer.reward_received",
                reward.method_7964().getString()
            ).method_27694(style -> style.method_36139(0x55FF55)));
        }
    }
}
