package com.ralvivel.secretbasetrainer.entity;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueOption;
import com.ralvivel.secretbasetrainer.network.CloseDialoguePacket;
import com.ralvivel.secretbasetrainer.network.OpenDialoguePacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import com.ralvivel.secretbasetrainer.progression.CloneLinkProgressSavedData;
import com.ralvivel.secretbasetrainer.progression.CloneLinkUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class BattleCloneEntity extends class_1297 {
    private static final class_2940<String> BATTLE_FORMAT = class_2945.method_12791(BattleCloneEntity.class,
            class_2943.field_13326);

    private List<Pokemon> clonedTeam = new ArrayList<>();
    private boolean oneWinPerPlayer = false;
    private TrainerNPC trainer;
    private boolean startBattleAfterDialogue = false;
    private boolean victoryDialogueOnWin = false;
    private int victoryDialogueStartLine = 1;
    private boolean lineOfSightVictoryDialogueOnWin = false;
    private int lineOfSightVictoryDialogueStartLine = 1;
    private String requiredDefeatsLockedMessage = "";
    private final List<CloneDialogueEntry> dialogueEntries = new ArrayList<>();
    private final List<CloneDialogueEntry> lineOfSightDialogueEntries = new ArrayList<>();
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
    private static final int VICTORY_DIALOGUE_DELAY_TICKS = 20;
    private static final Set<String> GIVE_POKEMON_COMMANDS = Set.of("givepokemon", "pokegive");
    private static final Set<String> GIVE_POKEMON_OTHER_COMMANDS = Set.of("givepokemonother", "pokegiveother");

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
        // Step indexes outside the active list are not stored, so a stale index from another list
        // can never trigger a battle or skip a line.
        if (battleAfterStepIndex >= 0 && battleAfterStepIndex < activeEntries.size()) {
            battleAfterDialogueStepPlayers.put(playerId, battleAfterStepIndex);
        } else {
            battleAfterDialogueStepPlayers.remove(playerId);
        }
        // A value of -1 means no step is excluded; findNextEligibleDialogueStep compares this
        // directly against each index.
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

        int firstStep = findNextEligibleDialogueStep(playerId, activeEntries, Math.max(0, desiredStartStep), useLineOfSightDialogue, ignoreOncePerPlayer, sanitizedExcludedStep);
        // Every step was ineligible, for example all once-per-player lines have been seen. The
        // state set above is cleared, and the battle starts only when forced and not suppressed.
        // Warnings are off because no dialogue was ever shown.
        if (firstStep < 0) {
            // This is read before clearActiveDialogueState, which removes the suppress flag.
            boolean suppressStartBattle = suppressConfiguredBattleAfterDialoguePlayers.contains(playerId);
            clearActiveDialogueState(playerId);
            if (!suppressStartBattle && forceBattleAfterDialogue) {
                startConfiguredBattle(player, false, useLineOfSightDialogue);
            }
            return;
        }

        // The stored step is the only step that handleDialogueChoice accepts, so stale or
        // duplicated choice packets for other steps are ignored.
        activeDialogueSteps.put(playerId, firstStep);
        sendDialogueStep(player, firstStep, activeEntries, useLineOfSightDialogue, ignoreOncePerPlayer);
    }

    public void startDialogueForTest(class_3222 player) {
        startDialogueForTest(player, false);
    }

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
            // The configured start line is 1-based and is clamped into the list. For example, with
            // 3 entries and a start line of 5, it becomes index 2; a start line of 0 or below
            // becomes index 0.
            int maxStartStep = lineOfSightDialogueEntries.size() - 1;
            int startStep = Math.max(0, Math.min(maxStartStep, lineOfSightVictoryDialogueStartLine - 1));
            // Victory dialogue ignores once-per-player and suppresses the battle-after-dialogue
            // step, so finishing it never starts another fight.
            startDialogueForPlayer(player, false, true, true, true, startStep, -1, -1);
            // Reports whether dialogue actually opened; it does not if every step was filtered
            // out.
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

    private void scheduleVictoryDialogueForPlayer(class_3222 player, boolean useLineOfSightDialogue) {
        if (player == null) {
            return;
        }

        // Line-of-sight victory dialogue is chosen only if both its flag and its entries allow it;
        // otherwise the interact victory dialogue is used. If neither applies, nothing is queued.
        boolean canUseLineOfSight = useLineOfSightDialogue && lineOfSightVictoryDialogueOnWin && !lineOfSightDialogueEntries.isEmpty();
        boolean canUseInteract = victoryDialogueOnWin && !dialogueEntries.isEmpty();
        if (!canUseLineOfSight && !canUseInteract) {
            return;
        }

        UUID playerId = player.method_5667();
        // This delays the dialogue by 20 ticks (about one second at the normal 20 ticks per
        // second) instead of opening it in the same tick the win is handled.
        pendingVictoryDialogueTicks.put(playerId, VICTORY_DIALOGUE_DELAY_TICKS);
        pendingVictoryDialogueLineOfSight.put(playerId, canUseLineOfSight);
    }

    private void tickPendingVictoryDialogueQueue(class_3218 serverWorld) {
        if (pendingVictoryDialogueTicks.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, Integer>> iterator = pendingVictoryDialogueTicks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            // Ticks count down once per call. An entry set to 20 fires on its 20th call, and is
            // removed before the dialogue starts.
            int ticksRemaining = entry.getValue() - 1;
            if (ticksRemaining > 0) {
                entry.setValue(ticksRemaining);
                continue;
            }

            UUID playerId = entry.getKey();
            // Removal goes through the iterator, because removing from the map directly while
            // iterating would throw ConcurrentModificationException.
            iterator.remove();

            class_3222 player = serverWorld.method_8503().method_3760().method_14602(playerId);
            // A player who logged out or was removed drops the queued dialogue silently; the
            // matching line-of-sight flag is discarded too, so no entry is left behind.
            if (player == null || player.method_31481()) {
                pendingVictoryDialogueLineOfSight.remove(playerId);
                continue;
            }

            boolean useLineOfSightDialogue = pendingVictoryDialogueLineOfSight.getOrDefault(playerId, false);
            pendingVictoryDialogueLineOfSight.remove(playerId);
            startVictoryDialogueForPlayer(player, useLineOfSightDialogue);
        }
    }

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

        // The entry is marked as seen when it is sent, not when it is answered, so closing the
        // screen early still counts as having seen it.
        if (!ignoreOncePerPlayer && entry.oncePerPlayer()) {
            markDialogueEntrySeen(player.method_5667(), entry, useLineOfSightDialogue);
        }

        List<String> options = new ArrayList<>();
        List<String> optionPokemonSpeciesIds = new ArrayList<>();
        for (CloneDialogueOption option : entry.options()) {
            // Blank or null options are left out. optionPokemonSpeciesIds stays index-aligned with
            // options, but client option indexes can differ from entry.options() indexes when some
            // were skipped.
            if (option == null || option.text() == null || option.text().isBlank()) {
                continue;
            }
            options.add(option.text());
            optionPokemonSpeciesIds.add(resolvePokemonPreviewSpeciesId(option.command()));
        }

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

    public void handleDialogueChoice(class_3222 player, int stepIndex, int optionIndex) {
        UUID playerId = player.method_5667();
        Integer activeStep = activeDialogueSteps.get(playerId);
        // Choices for any step other than the one last sent are ignored, which stops replayed or
        // out-of-order packets from advancing the dialogue.
        if (activeStep == null || activeStep != stepIndex) {
            return;
        }

        boolean useLineOfSightDialogue = activeLineOfSightDialoguePlayers.contains(playerId);
        boolean ignoreOncePerPlayer = ignoreOncePerPlayerDialoguePlayers.contains(playerId);
        List<CloneDialogueEntry> activeEntries = useLineOfSightDialogue ? lineOfSightDialogueEntries : dialogueEntries;
        // The entry lists may have shrunk since the step was sent; in that case the dialogue is
        // ended instead of indexing out of range.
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

        if (optionIndex >= 0 && optionIndex < entry.options().size()) {
            CloneDialogueOption option = entry.options().get(optionIndex);
            if (option != null && option.command() != null && !option.command().isBlank()) {
                // The option's command runs before any battle start or jump, so a command fires
                // even when the same answer starts a battle.
                executeDialogueCommand(player, option.command());
            }
            if (option != null && option.startBattleOnSelect()) {
                startBattleFromAnswer = true;
            }
            if (option != null) {
                // jumpToLine is 1-based: 0 ends the dialogue, a positive value jumps to that line
                // (3 becomes index 2), and a negative value continues to the next step.
                if (option.jumpToLine() == 0) {
                    endDialogueFromAnswer = true;
                } else if (option.jumpToLine() > 0) {
                    forcedNextStep = option.jumpToLine() - 1;
                }
            }
        }

        // Starting a battle from an answer takes precedence over the configured battle-after step,
        // an explicit end, and any jump.
        if (startBattleFromAnswer) {
            clearActiveDialogueState(playerId);
            closeDialogueScreen(player);
            startConfiguredBattle(player, true, useLineOfSightDialogue);
            return;
        }

        // A battle attached to this step starts no matter which option was chosen, and it is not
        // subject to the suppress flag.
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

        // A jump target may land on a seen or excluded step; the search then moves forward from
        // it, and past the end the dialogue finishes.
        int requestedNextStep = forcedNextStep >= 0 ? forcedNextStep : stepIndex + 1;
        int excludedStep = excludedDialogueStepPlayers.getOrDefault(playerId, -1);
        int nextStep = findNextEligibleDialogueStep(playerId, activeEntries, requestedNextStep, useLineOfSightDialogue, ignoreOncePerPlayer, excludedStep);
        if (nextStep >= 0) {
            activeDialogueSteps.put(playerId, nextStep);
            sendDialogueStep(player, nextStep, activeEntries, useLineOfSightDialogue, ignoreOncePerPlayer);
            return;
        }

        finishDialogue(player, playerId, forceBattleAfterDialogue);
    }

    private void finishDialogue(class_3222 player, UUID playerId, boolean forceBattleAfterDialogue) {
        // Both flags are read before clearActiveDialogueState removes them.
        boolean useLineOfSightDialogue = activeLineOfSightDialoguePlayers.contains(playerId);
        boolean suppressStartBattle = suppressConfiguredBattleAfterDialoguePlayers.contains(playerId);
        clearActiveDialogueState(playerId);
        closeDialogueScreen(player);
        if (!suppressStartBattle && forceBattleAfterDialogue) {
            startConfiguredBattle(player, true, useLineOfSightDialogue);
        }
    }

    private void closeDialogueScreen(class_3222 player) {
        if (player == null) {
            return;
        }
        NetworkHelper.sendToClient(player, new CloseDialoguePacket(this.method_5628()));
    }

    /**
     * Once-per-player seen keys are kept here; only the per-conversation state is reset.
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
        return startBattle(player, format, useLineOfSightContext);
    }

    public boolean canPlayerStartLinkedBattle(class_3222 player, boolean sendMessage) {
        if (player == null) {
            return false;
        }

        List<String> requiredIds = getRequiredDefeatLinkIds();
        // With no required link IDs, nothing gates the battle.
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

    private void sendMissingRequiredDefeatsMessage(class_3222 player, List<String> missingIds) {
        if (player == null || missingIds == null || missingIds.isEmpty()) {
            return;
        }

        String customMessage = CloneLinkUtils.applyLockMessageTemplate(requiredDefeatsLockedMessage, getBattleName(), missingIds);
        // A non-blank custom template takes precedence; otherwise the translated default message,
        // colored with a formatting code, lists the missing IDs.
        if (!customMessage.isBlank()) {
            player.method_43496(class_2561.method_43470(customMessage));
            return;
        }

        player.method_43496(class_2561.method_43469(
                "message.cobblemon-secret-base-trainer.required_defeats_locked",
                CloneLinkUtils.formatIdList(missingIds)).method_27692(class_124.field_1054));
    }

    private int findNextEligibleDialogueStep(
            UUID playerId,
            List<CloneDialogueEntry> activeEntries,
            int startIndex,
            boolean useLineOfSightDialogue,
            boolean ignoreOncePerPlayer,
            int excludedStepIndex) {
        // Negative start indexes are clamped to 0, so a jump target below the first line begins
        // the search at the first entry. Returns -1 when no entry from the start onward is
        // eligible; callers treat that as the end of the dialogue.
        int index = Math.max(0, startIndex);
        for (int i = index; i < activeEntries.size(); i++) {
            if (i == excludedStepIndex) {
                continue;
            }
            CloneDialogueEntry entry = activeEntries.get(i);
            if (entry == null) {
                continue;
            }
            // An entry is skipped only when it is once-per-player, the current run does not ignore
            // that rule, and the player has already seen it. Null entries and the excluded step
            // are always skipped.
            if (ignoreOncePerPlayer || !entry.oncePerPlayer() || !hasPlayerSeenDialogueEntry(playerId, entry, useLineOfSightDialogue)) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasPlayerSeenDialogueEntry(UUID playerId, CloneDialogueEntry entry, boolean useLineOfSightDialogue) {
        // While the clone still awaits this player's single allowed win, once-per-player interact
        // lines count as unseen. That way the lines leading into the battle replay on every
        // attempt until the player wins.
        if (shouldDelayOncePerPlayerUntilWin(playerId, useLineOfSightDialogue)) {
            return false;
        }

        Set<String> seenKeys = oncePerPlayerDialogueSeenKeys.get(playerId);
        if (seenKeys == null || seenKeys.isEmpty()) {
            return false;
        }
        String entryKey = getDialogueEntryKey(entry, useLineOfSightDialogue);
        // A key stored with the "won|" prefix also counts as seen. The plain key and the prefixed
        // key are both accepted for the same entry.
        return seenKeys.contains(entryKey) || seenKeys.contains("won|" + entryKey);
    }

    private void markDialogueEntrySeen(UUID playerId, CloneDialogueEntry entry, boolean useLineOfSightDialogue) {
        if (playerId == null || entry == null) {
            return;
        }
        oncePerPlayerDialogueSeenKeys.computeIfAbsent(playerId, key -> new HashSet<>()).add(getDialogueEntryKey(entry, useLineOfSightDialogue));
    }

    private boolean shouldDelayOncePerPlayerUntilWin(UUID playerId, boolean useLineOfSightDialogue) {
        return playerId != null
            && !useLineOfSightDialogue
            && oneWinPerPlayer
            && startBattleAfterDialogue
            && !hasPlayerDefeatedClone(playerId);
    }

    /**
     * The key is built from the entry's text plus every option's text, command, battle flag and
     * jump target, joined by control-character separators. Editing any of these makes the entry
     * count as new, so players see it again.
     */
    private String getDialogueEntryKey(CloneDialogueEntry entry, boolean useLineOfSightDialogue) {
        // The "los|" and "interact|" prefixes keep the two dialogue lists separate. An identical
        // line in both lists is therefore tracked independently.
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

        // When no once-per-player entries remain in either list, no stored key can still match, so
        // all records are dropped at once.
        if (validKeys.isEmpty()) {
            oncePerPlayerDialogueSeenKeys.clear();
            return;
        }

        // Each player's keys are trimmed to those still valid, and players left with no keys are
        // removed entirely, so the map holds no empty sets.
        oncePerPlayerDialogueSeenKeys.entrySet().removeIf(entry -> {
            entry.getValue().retainAll(validKeys);
            return entry.getValue().isEmpty();
        });
    }

    private String resolvePokemonPreviewSpeciesId(String rawCommand) {
        String speciesToken = parseGivePokemonSpeciesToken(rawCommand);
        if (speciesToken.isBlank()) {
            return "";
        }

        Species species = resolveSpeciesForPreview(speciesToken);
        return species == null ? "" : species.getResourceIdentifier().toString();
    }

    private String parseGivePokemonSpeciesToken(String rawCommand) {
        if (rawCommand == null || rawCommand.isBlank()) {
            return "";
        }

        String command = rawCommand.trim();
        // A leading slash and an optional leading "[...]" context prefix are stripped. If nothing
        // follows the closing bracket, the prefix is kept, and the command is then not recognized.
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

        String[] tokens = command.split("\\s+");
        if (tokens.length < 2) {
            return "";
        }

        String commandName = tokens[0].toLowerCase(java.util.Locale.ROOT);
        int propertiesStartIndex;
        // For "givepokemon"-style commands, properties start at the second token. The "other"
        // variants take a target in the second token, so properties start at the third.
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
        // Without an explicit species property, the first property token is taken as the species,
        // with wrapping quotes removed.
        if (speciesToken.isBlank()) {
            speciesToken = stripWrappingQuotes(tokens[propertiesStartIndex]);
        }
        // Trailing commas and semicolons are removed, so "pikachu," becomes "pikachu".
        speciesToken = speciesToken.replaceAll("[,;]+$", "").trim();
        if (speciesToken.isBlank()) {
            return "";
        }

        String lowered = speciesToken.toLowerCase(java.util.Locale.ROOT);
        // Random species and placeholder-style tokens containing braces or percent signs cannot be
        // previewed, so no species ID is sent for them.
        if (lowered.equals("random")
                || lowered.startsWith("random")
                || lowered.contains("{")
                || lowered.contains("}")
                || lowered.contains("%")) {
            return "";
        }

        return speciesToken;
    }

}
