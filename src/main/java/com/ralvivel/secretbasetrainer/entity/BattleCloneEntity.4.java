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
import com.gitlab.srcmc.rctapi.api.battle.BattleRules;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.battle.CloneCoopMatchmaking;
import com.ralvivel.secretbasetrainer.network.CloseCloneBattleScreenPacket;
import com.ralvivel.secretbasetrainer.network.OpenCloneBattleScreenPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class BattleCloneEntity extends class_1297 {
    
    private List<Pokemon> clonedTeam = new ArrayList<>();
    
    private Map<UUID, Long> battleCooldowns = new HashMap<>();
    private int battleCooldownMinutes = 0; 
    private boolean oneWinPerPlayer = false; 
    
    private TrainerNPC trainer;

    private boolean requireRewards = false; 

    private String rewardWinCommand = ""; 
    private String rewardLossCommand = ""; 

    private boolean rewardWinCommandOnePerPlayer = false;
    private final Set<UUID> rewardWinCommandAwardedPlayers = new HashSet<>();
    
    private UUID currentBattleId = null; // Track the specific RCT battle this clone is in
    
    private String parseSpeciesPropertyValue(String[] tokens, int startIndex) {
        for (int i = Math.max(0, startIndex); i < tokens.length; i++) {
            String token = stripWrappingQuotes(tokens[i]);
            if (token.isBlank()) continue;

            // Tokens can hold several key=value pairs separated by commas. Pairs with an empty key
            // or an empty value are skipped. The first non-blank species value wins, and "" means
            // none was found.
            String[] fragments = token.split(",");
            for (String fragment : fragments) {
                String cleaned = stripWrappingQuotes(fragment).trim();
                int eqIndex = cleaned.indexOf('=');
                // eqIndex of 0 means the key is empty, and an index at the last character means
                // the value is empty.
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

    private String stripWrappingQuotes(String token) {
        if (token == null || token.isBlank()) return "";
        String cleaned = token.trim();
        if (cleaned.length() >= 2) {
            // Only one matching pair of outer quotes is removed, and the inside is trimmed. A lone
            // quote, or quotes that don't match, are kept.
            if ((cleaned.startsWith("\"") && cleaned.endsWith("\"")) ||
                (cleaned.startsWith("'") && cleaned.endsWith("'"))) {
                return cleaned.substring(1, cleaned.length() - 1).trim();
            }
        }
        return cleaned;
    }
    
    private Species resolveSpeciesForPreview(String rawToken) {
        if (rawToken == null || rawToken.isBlank()) return null;

        String token = rawToken.toLowerCase(Locale.ROOT).trim();

        // A namespaced id like "ns:path" is tried as an identifier first. If that fails, only the
        // path after the first colon goes into the name fallbacks below.
        Species byIdentifier = tryResolveSpeciesByIdentifier(token);
        if (byIdentifier != null) {
            return byIdentifier;
        }

        String pathPart = token.contains(":") ? token.substring(token.indexOf(':') + 1) : token;
        if (pathPart.isBlank()) return null;

        // The name variants are tried in this order: as typed, spaces turned into underscores,
        // spaces removed, dashes removed, underscores removed. Each variant must pass the
        // path-character check before lookup.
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

    private Species tryResolveSpeciesByIdentifier(String token) {
        if (token == null || token.isBlank() || !token.contains(":")) return null;
        try {
            // A malformed identifier throws, and that is treated as no match rather than being
            // passed on to the caller.
            class_2960 id = class_2960.method_60654(token);
            return PokemonSpecies.INSTANCE.getByIdentifier(id);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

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

    private void executeDialogueCommand(class_3222 player, String rawCommand) {
        if (rawCommand == null || rawCommand.isBlank()) return;
        if (player.field_13995 == null) return;

        String command = rawCommand.trim();
        // A single leading slash is dropped, because the dispatcher expects commands without one.
        if (command.startsWith("/")) {
            command = command.substring(1);
        }

        // The %clone% value has quotes, brackets, braces, backslashes, @ and control characters
        // removed before it is put into the command. Player names are inserted without this
        // sanitising.
        command = command.replace("%player%", player.method_7334().getName());
        command = command.replace("%clone%", sanitizeCommandArgument(getBattleName()));

        // If only whitespace is left after the slash is removed, nothing is run.
        if (command.isBlank()) return;

        try {
            // The command runs as the player, at the player's position, with permission level 4,
            // and with command feedback silenced.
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

    private void executeRewardWinCommand(class_3222 winner) {
        if (winner == null) return;
        if (rewardWinCommand == null || rewardWinCommand.isBlank()) return;

        if (!rewardWinCommandOnePerPlayer) {
            executeDialogueCommand(winner, rewardWinCommand);
            return;
        }

        UUID winnerId = winner.method_5667();
        // Once-per-player reward tracking lives only in memory in this set. The player is marked
        // after the command is handed off, and this happens even if dispatch fails and is logged.
        if (winnerId != null && !rewardWinCommandAwardedPlayers.contains(winnerId)) {
            executeDialogueCommand(winner, rewardWinCommand);
            rewardWinCommandAwardedPlayers.add(winnerId);
        }
    }

    private void executeRewardLossCommand(class_3222 loser) {
        if (loser == null) return;
        if (rewardLossCommand == null || rewardLossCommand.isBlank()) return;
        executeDialogueCommand(loser, rewardLossCommand);
    }

    public boolean startBattle(net.minecraft.class_3222 player, String battleFormat) {
        return startBattle(player, battleFormat, false, false);
    }

    public boolean startBattleIgnoringLinkRequirements(net.minecraft.class_3222 player, String battleFormat) {
        return startBattle(player, battleFormat, false, true);
    }

    public void openBattleChallengeScreen(net.minecraft.class_3222 player) {
        if (player == null) {
            return;
        }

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

    public boolean startConfiguredBattleFromChallenge(net.minecraft.class_3222 player) {
        return startConfiguredBattle(player, true, false);
    }

    public boolean startOwnerBattleFromConfig(net.minecraft.class_3222 player) {
        if (player == null) {
            return false;
        }

        String format = getBattleFormat();
        if (!isConfigured() || format == null || format.isBlank()) {
            player.method_43496(class_2561.method_43470("\u00a7eFirst select Single Battle, Double Battle, or Triple Battle!"));
            return false;
        }

        // When co-op is on, the owner's start always goes through matchmaking and returns true,
        // even if the player is only queued.
        if (isCoopBattleEnabled()) {
            queueOrStartCoopBattle(player);
            return true;
        }
        return startBattleIgnoringLinkRequirements(player, format);
    }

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

        // trainer is set together with the team, and both must be present before any battle.
        if (trainer == null || clonedTeam.isEmpty()) {
            if (sendWarnings) {
                player.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.no_pokemon"));
            }
            return false;
        }

        // Co-op needs the clone's team to split across two opposing trainers, so it needs at least
        // two Pokémon.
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
        // Each co-op challenger needs only one usable Pokémon, since partners share the field.
        return validateChallengerRestrictions(player, validTeam, 1, "Co-op Double Battle", sendWarnings);
    }

    public boolean startCoopBattle(class_3222 playerOne, class_3222 playerTwo) {
        if (playerOne == null || playerTwo == null) {
            return false;
        }

        // One player cannot fill both co-op slots, whether passed as the same object or as two
        // handles with one UUID.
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

        // Random saved-team rotation may replace the cloned team here, so the team is only read
        // after this call. Both players are passed so the team pool is chosen for the pair.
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
        // This re-checks the team size after dropping null slots, since clonedTeam can hold nulls
        // that canQueueForCoop's size check still counts.
        if (cloneTeam.size() < 2) {
            class_2561 message = class_2561.method_43470("\u00A7cThis Battle Clone needs at least 2 Pok\u00e9mon for co-op battles!");
            playerOne.method_43496(message);
            playerTwo.method_43496(message);
            return false;
        }

        // getRctApi with warnings on tells only player one about a missing API, so player two is
        // told here separately.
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

        // Split the clone's non-null team across two temporary trainers, each keeping at least one
        // Pokémon. For 6 the split is 3 and 3, for 5 it is 2 and 3, for 2 it is 1 and 1. The clamp
        // to size minus one only matters for very small teams, and the size check above already
        // guarantees at least two.
        int splitIndex = Math.max(1, cloneTeam.size() / 2);
        if (splitIndex >= cloneTeam.size()) {
            splitIndex = cloneTeam.size() - 1;
        }

        Pokemon[] cloneTeamOne = cloneTeam.subList(0, splitIndex).toArray(new Pokemon[0]);
        Pokemon[] cloneTeamTwo = cloneTeam.subList(splitIndex, cloneTeam.size()).toArray(new Pokemon[0]);

        // The first half fights under the clone's own name and the second half under a translated
        // partner name, so the two opposing trainers show different names.
        TrainerNPC trainerOne = createTemporaryTrainer(serverLevel, cloneTeamOne, getBattleName());
        TrainerNPC trainerTwo = createTemporaryTrainer(serverLevel,
            cloneTeamTwo,
            class_2561.method_43469("message.cobblemon-secret-base-trainer.partner_name", getBattleName()).getString());
        int forcedLevel = getForcedBattleLevel();
        // Co-op always uses the multi format, whatever format the clone is set to. The forced
        // level goes into both the format and the rules.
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

        // Line-of-sight is passed as false because co-op refuses to start when line-of-sight
        // battles are enabled.
        return finalizeStartedBattle(battleId, false, List.of(playerOne, playerTwo),
            class_2561.method_43469("message.cobblemon-secret-base-trainer.coop.started_against", getBattleName())
                .method_27694(style -> style.method_36139(0x55FF55)));
    }

    private boolean startBattle(net.minecraft.class_3222 player, String battleFormat, boolean lineOfSightRequest) {
        return startBattle(player, battleFormat, lineOfSightRequest, false);
    }

    private boolean startBattle(net.minecraft.class_3222 player, String battleFormat, boolean lineOfSightRequest, boolean bypassPlayerLinkRequirement) {
        UUID ownerUUID = getOwnerUUID();
        boolean ownerChallenging = ownerUUID != null && ownerUUID.equals(player.method_5667());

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

    private boolean prepareCloneForBattleStart(List<class_3222> challengers, class_3222 warningTarget, boolean ownerChallenging,
                                               boolean bypassPlayerLinkRequirement, boolean allowRandomRotation) {
        // The owner, and callers that bypass link checks such as the owner's config start, skip
        // the linked-battle requirement. Everyone else must pass it, and any warning goes to
        // warningTarget.
        if (!ownerChallenging && !bypassPlayerLinkRequirement && !canPlayerStartLinkedBattle(warningTarget, true)) {
            return false;
        }

        // Rotation only runs when the random option is on, the caller allows it and the pool is
        // not empty. It has to run before the empty-team check so a rotated team can satisfy that
        // check.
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

    private boolean ensureCloneBattleAvailable(class_3222 challenger, boolean sendWarnings) {
        // A stored battle id that the registry no longer knows is treated as finished and cleared.
        // The clone is only busy while its battle is still registered.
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

        // A cooldown of zero or less turns cooldowns off, even when old end times are still stored
        // in battleCooldowns.
        if (battleCooldownMinutes <= 0) {
            return true;
        }

        Long cooldownEnd = battleCooldowns.get(challenger.method_5667());
        // Cooldown entries store an absolute end time in epoch milliseconds, so the player can
        // battle again once that time is reached.
        if (cooldownEnd == null || System.currentTimeMillis() >= cooldownEnd) {
            return true;
        }

        if (sendWarnings) {
            long remainingMs = cooldownEnd - System.currentTimeMillis();
            // This rounds up so the wait message never shows zero minutes. For example, 90 seconds
            // left gives 1 + 1 = 2 minutes, and 30 seconds left gives 1 minute.
            long remainingMinutes = (remainingMs / 60000) + 1;
            challenger.method_43496(class_2561.method_43469("message.cobblemon-secret-base-trainer.cooldown_wait", remainingMinutes)
                .method_27694(style -> style.method_36139(0xFF5555)));
        }
        return false;
    }

    private boolean validateRewardsAvailable(class_3222 challenger, boolean sendWarnings) {
        // When rewards are not required, or at least one reward exists, the check passes.
        if (!requireRewards || hasAnyRewards()) {
            return true;
        }

        if (sendWarnings) {
            challenger.method_43496(class_2561.method_43470("\u00A7cNo rewards available! The clone owner needs to add rewards before battles can begin."));
        }
        return false;
    }

    private List<Pokemon> collectValidBattleTeam(class_3222 challenger) {
        PlayerPartyStore challengerParty = Cobblemon.INSTANCE.getStorage().getParty(challenger);
        List<Pokemon> validTeam = new ArrayList<>();
        for (int i = 0; i < challengerParty.size(); i++) {
            Pokemon pokemon = challengerParty.get(i);
            // Fainted and empty party slots don't count toward the minimum team size a challenger
            // needs.
            if (pokemon != null && !pokemon.isFainted()) {
                validTeam.add(pokemon);
            }
        }
        return validTeam;
    }

    private int getMinimumRequiredPokemon(String battleFormat) {
        // Unknown format strings fall into the default branch and need only one Pokémon. Matching
        // ignores case.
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

    private String getFormatDisplayName(String battleFormat) {
        // Unknown formats are shown as Single Battle.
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
}
