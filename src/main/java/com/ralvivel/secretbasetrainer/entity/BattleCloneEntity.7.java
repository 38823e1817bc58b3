package com.ralvivel.secretbasetrainer.entity;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueUtils;
import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_5455;

public class BattleCloneEntity extends class_1297 {

    private static final class_2940<Integer> WINS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> LOSSES = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<String> RANDOM_SAVED_TEAM_POOL_NAMES = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> REMATCH_SAVED_TEAM_POOL_NAMES = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Boolean> START_BATTLE_AFTER_DIALOGUE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> BATTLE_DIALOGUE_START_LINE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> VICTORY_DIALOGUE_ON_WIN = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> VICTORY_DIALOGUE_START_LINE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> LINE_OF_SIGHT_VICTORY_DIALOGUE_ON_WIN = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> LINE_OF_SIGHT_VICTORY_DIALOGUE_START_LINE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<String> DIALOGUE_CONFIG_JSON = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> LINE_OF_SIGHT_DIALOGUE_CONFIG_JSON = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);

    private List<Pokemon> clonedTeam = new ArrayList<>();
    private int teamSize = 0;
    private boolean startBattleAfterDialogue = false;
    private int battleDialogueStartLine = 1;
    private boolean victoryDialogueOnWin = false;
    private int victoryDialogueStartLine = 1;
    private boolean lineOfSightVictoryDialogueOnWin = false;
    private int lineOfSightVictoryDialogueStartLine = 1;
    private int wins = 0;
    private int losses = 0;
    private UUID currentBattleId = null;
    
    private List<String> defeatedPlayers = new ArrayList<>();
    private final Set<UUID> defeatedPlayerUuids = new HashSet<>();
    private final List<List<String>> savedTeamPoolJson = new ArrayList<>();
    private final List<String> savedTeamPoolNames = new ArrayList<>();
    private final List<List<String>> rematchSavedTeamPoolJson = new ArrayList<>();
    private final List<String> rematchSavedTeamPoolNames = new ArrayList<>();

    private final List<CloneDialogueEntry> dialogueEntries = new ArrayList<>();
    private final List<CloneDialogueEntry> lineOfSightDialogueEntries = new ArrayList<>();
    private final Map<UUID, Integer> activeDialogueSteps = new HashMap<>();
    private final Set<UUID> activeLineOfSightDialoguePlayers = new HashSet<>();
    private final Set<UUID> forceBattleAfterDialoguePlayers = new HashSet<>();
    private final Set<UUID> suppressConfiguredBattleAfterDialoguePlayers = new HashSet<>();
    private final Map<UUID, Integer> battleAfterDialogueStepPlayers = new HashMap<>();
    private final Set<UUID> ignoreOncePerPlayerDialoguePlayers = new HashSet<>();
    private final Map<UUID, Integer> pendingVictoryDialogueTicks = new HashMap<>();
    private final Map<UUID, Boolean> pendingVictoryDialogueLineOfSight = new HashMap<>();
    private final Map<UUID, Boolean> battleLineOfSightContextByBattleId = new HashMap<>();

    public List<CloneDialogueEntry> getLineOfSightDialogueEntries() {
        // On the client side the entity reads the synced tracker value, decoded from JSON, because
        // the server-side lists are not filled in there; the server returns a copy so callers
        // cannot change the stored list.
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

    public int getBattleDialogueStartLine() {
        if (method_37908() != null && method_37908().field_9236) {
            // Synced start lines are floored at 1 on the client so a zero or negative tracked
            // value still gives a usable 1-based line.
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

    /**
     * Start lines are 1-based and kept in 1..maxLine; with no entries the upper bound is still 1.
     * For example, requesting line 7 with 4 entries gives 4, and requesting 0 gives 1.
     */
    private int clampVictoryDialogueStartLine(int requestedLine, int maxLine) {
        int clampedMax = Math.max(1, maxLine);
        return Math.max(1, Math.min(clampedMax, requestedLine));
    }

    /**
     * Battle dialogue start lines are bounded by the normal dialogue list, not the line-of-sight
     * list.
     */
    private int clampBattleDialogueStartLine(int requestedLine) {
        return clampVictoryDialogueStartLine(requestedLine, dialogueEntries.size());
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

    public void setVictoryDialogueConfiguration(boolean victoryDialogueOnWin, int victoryDialogueStartLine) {
        this.victoryDialogueOnWin = victoryDialogueOnWin;
        // The victory start line is clamped against the current dialogue entries, so the entries
        // must be replaced before this is called, as the five-argument setDialogueConfiguration
        // does.
        this.victoryDialogueStartLine = clampVictoryDialogueStartLine(victoryDialogueStartLine, dialogueEntries.size());
        this.field_6011.method_12778(VICTORY_DIALOGUE_ON_WIN, this.victoryDialogueOnWin);
        this.field_6011.method_12778(VICTORY_DIALOGUE_START_LINE, this.victoryDialogueStartLine);
        markPersistentDataDirty();
    }

    public void setLineOfSightVictoryDialogueConfiguration(boolean lineOfSightVictoryDialogueOnWin, int lineOfSightVictoryDialogueStartLine) {
        this.lineOfSightVictoryDialogueOnWin = lineOfSightVictoryDialogueOnWin;
        this.lineOfSightVictoryDialogueStartLine = clampVictoryDialogueStartLine(lineOfSightVictoryDialogueStartLine, lineOfSightDialogueEntries.size());
        this.field_6011.method_12778(LINE_OF_SIGHT_VICTORY_DIALOGUE_ON_WIN, this.lineOfSightVictoryDialogueOnWin);
        this.field_6011.method_12778(LINE_OF_SIGHT_VICTORY_DIALOGUE_START_LINE, this.lineOfSightVictoryDialogueStartLine);
        markPersistentDataDirty();
    }

    public void setDialogueConfiguration(List<CloneDialogueEntry> entries, boolean startBattleAfterDialogue) {
        // Keeps the current battle start line and victory settings, but they are clamped again
        // against the new entries.
        setDialogueConfiguration(entries, startBattleAfterDialogue, battleDialogueStartLine, victoryDialogueOnWin, victoryDialogueStartLine);
    }

    public void setDialogueConfiguration(List<CloneDialogueEntry> entries,
                                         boolean startBattleAfterDialogue,
                                         int battleDialogueStartLine,
                                         boolean victoryDialogueOnWin,
                                         int victoryDialogueStartLine) {
        // Any dialogue change clears all per-player progress, pending victory dialogue and one-off
        // overrides, because stored step indexes may no longer point into the new list.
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
        // The start line is clamped against the sanitized list, which is also the list just stored
        // in dialogueEntries.
        this.battleDialogueStartLine = clampVictoryDialogueStartLine(battleDialogueStartLine, sanitized.size());
        // This runs after dialogueEntries has been replaced so the victory start line is clamped
        // against the new entries.
        setVictoryDialogueConfiguration(victoryDialogueOnWin, victoryDialogueStartLine);
        pruneOncePerPlayerDialogueSeenKeys();

        // The tracker fields are written after the server-side state so clients receive the
        // clamped values and the sanitized entries as JSON.
        this.field_6011.method_12778(START_BATTLE_AFTER_DIALOGUE, startBattleAfterDialogue);
        this.field_6011.method_12778(BATTLE_DIALOGUE_START_LINE, this.battleDialogueStartLine);
        this.field_6011.method_12778(DIALOGUE_CONFIG_JSON, CloneDialogueUtils.toJson(sanitized));
        markPersistentDataDirty();
    }

    public void setLineOfSightDialogueConfiguration(List<CloneDialogueEntry> entries) {
        List<CloneDialogueEntry> sanitized = CloneDialogueUtils.sanitize(entries);
        this.lineOfSightDialogueEntries.clear();
        this.lineOfSightDialogueEntries.addAll(sanitized);
        // The line-of-sight list shares the same per-player state maps, so replacing it also
        // resets the progress of normal dialogue.
        this.activeDialogueSteps.clear();
        this.activeLineOfSightDialoguePlayers.clear();
        this.forceBattleAfterDialoguePlayers.clear();
        this.suppressConfiguredBattleAfterDialoguePlayers.clear();
        this.battleAfterDialogueStepPlayers.clear();
        this.ignoreOncePerPlayerDialoguePlayers.clear();
        this.pendingVictoryDialogueTicks.clear();
        this.pendingVictoryDialogueLineOfSight.clear();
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
        // The battle-to-line-of-sight context and the global battle registration are dropped only
        // when an ID exists; the ID is always nulled afterwards.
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
        // A stored ID whose battle the registry no longer knows is treated as finished and cleared
        // here, so this check has that side effect.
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
        wins++;
        // The tracker is updated with each change so clients see current win and loss counts.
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
        // Names are kept unique; the UUID set, not the name list, decides rematch eligibility.
        if (!defeatedPlayers.contains(playerName)) {
            defeatedPlayers.add(playerName);
        }
    }

    public void addDefeatedPlayer(UUID playerUuid, String playerName) {
        // A null UUID still records the name but never counts toward hasPlayerDefeatedClone.
        if (playerUuid != null) {
            defeatedPlayerUuids.add(playerUuid);
        }
        addDefeatedPlayer(playerName);
    }

    public boolean hasPlayerDefeatedClone(UUID playerUuid) {
        return playerUuid != null && defeatedPlayerUuids.contains(playerUuid);
    }

    private boolean shouldUseRematchSavedTeamPool(List<class_3222> challengers,
                                                  boolean ownerChallenging) {
        // The rematch pool is used only for non-owner challengers when every challenger has beaten
        // this clone; a single null or undefeated challenger, an empty list, or an empty rematch
        // pool falls back to the normal pool.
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

    private List<List<String>> getSavedTeamPoolForChallengers(List<class_3222> challengers,
                                                              boolean ownerChallenging) {
        // With both pools empty, the empty normal pool is returned as is, so callers get an empty
        // list rather than null.
        if (savedTeamPoolJson.isEmpty() && rematchSavedTeamPoolJson.isEmpty()) {
            return savedTeamPoolJson;
        }

        // Rematch keys are collected before deciding which pool applies because the normal pool
        // must exclude any team that also appears in the rematch pool, matched by name plus
        // content.
        Set<String> rematchKeys = collectSavedTeamPoolEntryKeys(rematchSavedTeamPoolJson, rematchSavedTeamPoolNames);
        boolean useRematchPool = shouldUseRematchSavedTeamPool(challengers, ownerChallenging);
        if (!useRematchPool) {
            // When nothing is in the rematch pool there is nothing to exclude, so the stored
            // normal pool list is returned directly instead of a filtered copy.
            if (rematchKeys.isEmpty()) {
                return savedTeamPoolJson;
            }

            List<List<String>> normalPool = new ArrayList<>();
            // The fresh LinkedHashSet tracks keys already added, so duplicate normal entries
            // collapse to their first occurrence while keeping pool order.
            addSavedTeamPoolEntries(savedTeamPoolJson, savedTeamPoolNames, rematchKeys, new LinkedHashSet<>(), normalPool);
            return normalPool;
        }

        return rematchSavedTeamPoolJson;
    }

    private Set<String> collectSavedTeamPoolEntryKeys(List<List<String>> teamPoolJson, List<String> teamPoolNames) {
        Set<String> keys = new LinkedHashSet<>();
        for (int i = 0; i < teamPoolJson.size(); i++) {
            keys.add(getSavedTeamPoolEntryKey(teamPoolJson, teamPoolNames, i));
        }
        return keys;
    }

    private void addSavedTeamPoolEntries(List<List<String>> sourceTeamPoolJson,
                                         List<String> sourceTeamPoolNames,
                                         Set<String> excludedKeys,
                                         Set<String> addedKeys,
                                         List<List<String>> output) {
        for (int i = 0; i < sourceTeamPoolJson.size(); i++) {
            List<String> teamJson = sourceTeamPoolJson.get(i);
            // Null or empty teams are skipped, so they never reach the output even if their key is
            // unique.
            if (teamJson == null || teamJson.isEmpty()) {
                continue;
            }
            String entryKey = getSavedTeamPoolEntryKey(sourceTeamPoolJson, sourceTeamPoolNames, i);
            // The addedKeys.add call runs only for keys not excluded, and its false result on a
            // repeat key is what drops duplicates.
            if (!excludedKeys.contains(entryKey) && addedKeys.add(entryKey)) {
                output.add(teamJson);
            }
        }
    }

    private String getSavedTeamPoolEntryKey(List<List<String>> teamPoolJson, List<String> teamPoolNames, int index) {
        List<String> teamJson = index >= 0 && index < teamPoolJson.size()
            ? teamPoolJson.get(index)
            : Collections.emptyList();
        String teamName = index >= 0 && index < teamPoolNames.size() ? teamPoolNames.get(index) : "";
        // The key joins the team name and every Pokemon JSON string with the unit separator
        // character, so two entries match only when both name and full team content match; an
        // index past either list yields an empty name or empty team rather than throwing.
        return "name|" + (teamName == null ? "" : teamName) + "|json|" + String.join("\u001F", teamJson);
    }

    /**
     * Get all defeated player names
     */
    public List<String> getDefeatedPlayers() {
        return new ArrayList<>(defeatedPlayers);
    }

    /**
     * Get the cloned team
     */
    public List<Pokemon> getClonedTeam() {
        return new ArrayList<>(clonedTeam);
    }

    @Deprecated
    public void loadTeamFromSummaries(List<TeamInfoPacket.PokemonSummary> summaries) {
        // The previous team is discarded first, so if every summary fails the clone is left with
        // an empty team and no trainer is created.
        clonedTeam.clear();
        teamSize = 0;

        for (TeamInfoPacket.PokemonSummary summary : summaries) {
            try {
                PokemonSpecies speciesRegistry = PokemonSpecies.INSTANCE;
                // Species lookup uses the lowercased name; an unknown species is skipped without
                // an error, while exceptions are logged and also skipped.
                Species species = speciesRegistry.getByName(summary.species().toLowerCase());

                if (species != null) {
                    Pokemon pokemon = new Pokemon();
                    pokemon.setSpecies(species);
                    pokemon.setLevel(summary.level());

                    if (summary.nickname() != null && !summary.nickname().isEmpty()) {
                        pokemon.setNickname(class_2561.method_43470(summary.nickname()));
                    }

                    // Every loaded Pokemon is healed so each battle starts at full health.
                    pokemon.heal();
                    clonedTeam.add(pokemon);
                    teamSize++;
                }
            } catch (Exception e) {
                // Pokemon species not found or failed to create
                CobblemonSecretBaseTrainer.LOGGER.error("Failed to load Pokemon from summary: " + summary.species(), e);
            }
        }

        // Gimmick slot selections are pruned before the trainer is built, so they match the new
        // team size.
        if (!clonedTeam.isEmpty()) {
            pruneGimmickSlotSelections();
            createTrainer();
        }
    }

    /**
     * Load team from full JSON data
     */
    public void loadTeamFromJson(List<String> pokemonJsonList, class_5455 registryAccess) {
        loadTeamFromJson(pokemonJsonList, registryAccess, true);
    }

    private void loadTeamFromJson(List<String> pokemonJsonList, class_5455 registryAccess, boolean addToRandomPool) {
        // Entries that fail to parse or deserialize are skipped, so the team can come out shorter
        // than the input list.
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
            // Only a load with at least one working Pokemon is added to the random pool, and the
            // whole input list is stored, including entries that failed.
            if (addToRandomPool) {
                addTeamToRandomPool(pokemonJsonList);
            }
        }
    }

    private void addTeamToRandomPool(List<String> pokemonJsonList) {
        if (pokemonJsonList == null || pokemonJsonList.isEmpty()) {
            return;
        }

        // The list is copied so later changes to the caller's list cannot alter the pool, and an
        // identical team already in the pool is not added twice.
        List<String> normalized = new ArrayList<>(pokemonJsonList);
        for (List<String> existing : savedTeamPoolJson) {
            if (existing.equals(normalized)) {
                return;
            }
        }

        savedTeamPoolJson.add(normalized);
        // The default name uses the current name count, so after eviction names can repeat, such
        // as two teams both called Loaded Team 29.
        savedTeamPoolNames.add("Loaded Team " + savedTeamPoolNames.size());
        // The pool holds at most 30 teams; the oldest entry and its name are evicted first.
        if (savedTeamPoolJson.size() > 30) {
            savedTeamPoolJson.remove(0);
            if (!savedTeamPoolNames.isEmpty()) {
                savedTeamPoolNames.remove(0);
            }
        }
        // Names are synced as one string joined by the unit separator character; this path does
        // not mark persistent data dirty.
        this.field_6011.method_12778(RANDOM_SAVED_TEAM_POOL_NAMES, String.join("\u001F", savedTeamPoolNames));
    }

    public void replaceSavedTeamPoolFromEncoded(List<String> names, List<String> encodedTeamPool) {
        replaceEncodedSavedTeamPool(names, encodedTeamPool, savedTeamPoolJson, savedTeamPoolNames,
            RANDOM_SAVED_TEAM_POOL_NAMES);
    }

    public void replaceRematchSavedTeamPoolFromEncoded(List<String> names, List<String> encodedTeamPool) {
        replaceEncodedSavedTeamPool(names, encodedTeamPool, rematchSavedTeamPoolJson, rematchSavedTeamPoolNames,
            REMATCH_SAVED_TEAM_POOL_NAMES);
    }

    private void replaceEncodedSavedTeamPool(List<String> names,
                                             List<String> encodedTeamPool,
                                             List<List<String>> targetJsonPool,
                                             List<String> targetNamePool,
                                             class_2940<String> syncedNameAccessor) {
        // Replacing always starts from an empty pool, so a null or empty input clears the stored
        // pool and its synced names.
        targetJsonPool.clear();
        targetNamePool.clear();

        if (encodedTeamPool == null || encodedTeamPool.isEmpty()) {
            this.field_6011.method_12778(syncedNameAccessor, "");
            markPersistentDataDirty();
            return;
        }

        for (int idx = 0; idx < encodedTeamPool.size(); idx++) {
            String encodedTeam = encodedTeamPool.get(idx);
            // Blank entries are skipped without taking a slot, but names still go by input index,
            // so a name stays aligned with its encoded team.
            if (encodedTeam == null || encodedTeam.isBlank()) {
                continue;
            }

            try {
                JsonArray jsonArray = JsonParser.parseString(encodedTeam).getAsJsonArray();
                List<String> teamJson = new ArrayList<>();
                for (JsonElement element : jsonArray) {
                    // Only primitive array elements are kept as Pokemon JSON strings; nested
                    // objects or arrays are silently dropped.
                    if (element != null && element.isJsonPrimitive()) {
                        teamJson.add(element.getAsString());
                    }
                }

                if (!teamJson.isEmpty()) {
                    targetJsonPool.add(teamJson);
                    // A missing name falls back to a 1-based label, so input index 2 becomes Team
                    // 3.
                    String teamName = names != null && idx < names.size() ? names.get(idx) : ("Team " + (idx + 1));
                    targetNamePool.add(teamName);
                }
            } catch (Exception e) {
                CobblemonSecretBaseTrainer.LOGGER.warn("Failed to decode saved team pool entry", e);
            }

            // Decoding stops once 30 teams are kept, matching the cap used by addTeamToRandomPool.
            if (targetJsonPool.size() >= 30) {
                break;
            }
        }

        this.field_6011.method_12778(syncedNameAccessor, String.join("\u001F", targetNamePool));
        markPersistentDataDirty();
    }

}
