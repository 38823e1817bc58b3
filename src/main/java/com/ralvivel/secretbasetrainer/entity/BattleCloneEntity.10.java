package com.ralvivel.secretbasetrainer.entity;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.google.gson.JsonObject;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.config.BattleCloneConfigFileManager;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueUtils;
import com.ralvivel.secretbasetrainer.progression.CloneLinkUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1277;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;

public class BattleCloneEntity extends class_1297 {

    private static final class_2940<String> BATTLE_FORMAT = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Boolean> CONFIGURED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<String> OWNER_TEXTURE_VALUE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> OWNER_TEXTURE_SIGNATURE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Float> CLONE_YAW = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13320);
    private static final class_2940<String> CUSTOM_NAME = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> SELECTED_SKIN = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);

    private List<Pokemon> clonedTeam = new ArrayList<>();
    private class_1277 rewardInventory = new class_1277(10);
    private class_1799 rewardItem = class_1799.field_8037;
    private Map<UUID, Long> battleCooldowns = new HashMap<>();
    private int battleCooldownMinutes = 0;
    private boolean oneWinPerPlayer = false;
    private boolean lineOfSightBattleEnabled = false;
    private int lineOfSightBattleRange = 6;
    private boolean randomWalkingEnabled = false;
    private int randomWalkingRadius = 4;
    private double randomWalkingAnchorX = Double.NaN;
    private double randomWalkingAnchorY = Double.NaN;
    private double randomWalkingAnchorZ = Double.NaN;
    private boolean coopBattleEnabled = false;
    private final Map<UUID, Long> lineOfSightRetryTicks = new HashMap<>();
    private TrainerNPC trainer;
    private boolean level50Forced = false;
    private boolean noBagItems = false;
    private boolean noHeldItems = false;
    private boolean monotype = false;
    private boolean noLegendary = false;
    private int teamSize = 0;
    private boolean noTera = false;
    private boolean noDynamax = false;
    private boolean teamSizeEnabled = false;
    private int teamSizeLimit = 6;
    private boolean requireRewards = false;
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
    private final Map<UUID, Set<String>> oncePerPlayerDialogueSeenKeys = new HashMap<>();
    private boolean cloneConfigFileRegistered = false;
    private int randomWalkingResumeCooldownTicks = 0;
    private boolean suppressConfigFileRemoval = false;

    /**
     * Writes the full clone state to NBT. Empty optional strings and empty collections are left
     * out, so the reader must treat a missing key as a default.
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
        // Make sure the anchor is set before it is written, so NaN anchor coordinates are not
        // saved.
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
        // The link id and required-defeat ids are normalized on write. The clone's own link id is
        // passed along, presumably so it is handled when it appears in its own requirement list.
        nbt.method_10582("LinkId", CloneLinkUtils.normalizeLinkId(this.linkId));
        var requiredDefeatIdsTag = new class_2499();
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
            // Players with no seen keys, and blank keys, are dropped so the saved map holds only
            // real entries.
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

        var list = new class_2499();
        for (int i = 0; i < 10; i++) {
            class_1799 stack = rewardInventory.method_5438(i);
            if (!stack.method_7960()) {
                var compound = (class_2487) stack.method_57358(method_37908().method_30349());
                // The slot index is stored with each stack so empty slots can be skipped and the
                // positions of the 10 slots still restored.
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
            // A team with no matching name entry is saved without a Name. Teams that are null or
            // empty are skipped entirely, so saved indexes may shift relative to the in-memory
            // list.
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

        // Pokémon serialization needs the world's registry access, so the team is saved only while
        // the entity has a world.
        if (!clonedTeam.isEmpty() && method_37908() != null) {
            var pokemonListTag = new class_2499();

            for (int i = 0; i < clonedTeam.size(); i++) {
                Pokemon pokemon = clonedTeam.get(i);
                class_2487 pokemonTag = new class_2487();

                JsonObject jsonObj = pokemon.saveToJSON(method_37908().method_30349(), new JsonObject());
                String jsonString = jsonObj.toString();
                pokemonTag.method_10582("PokemonJSON", jsonString);
                pokemonListTag.add(pokemonTag);
            }

            nbt.method_10566("ClonedTeam", pokemonListTag);
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();

        // Reapply the synced yaw to every rotation field each tick so the clone keeps a fixed
        // facing instead of drifting. Any failure while reading the tracked value is swallowed so
        // ticking continues.
        try {
            float y = this.field_6011.method_12789(CLONE_YAW);
            // Only a finite yaw is applied; NaN or infinity would corrupt the rotation.
            if (Float.isFinite(y)) {
                method_36456(y);
                method_5847(y);
                method_5636(y);
                field_5982 = y;
            }
        } catch (Throwable ignored) {
        }

        // On the server, retry fetching the owner's skin texture at ticks 0, 100 and 200 only.
        // This covers an owner who was offline or whose profile was not yet available at spawn,
        // without polling forever.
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
            // On the first server tick, load any stored external config and then register the
            // current state. This runs once per loaded instance, after NBT has been read.
            if (!cloneConfigFileRegistered) {
                BattleCloneConfigFileManager.applyStoredConfigIfPresent(this);
                BattleCloneConfigFileManager.onCloneUpdated(this);
                cloneConfigFileRegistered = true;
            }
            // The random-walking resume cooldown counts down by one per server tick and stops at
            // zero.
            if (randomWalkingResumeCooldownTicks > 0) {
                randomWalkingResumeCooldownTicks--;
            }

            // A configured clone with random walking on is converted into a walking clone once the
            // cooldown has ended and no battle is running. Until then it stays stationary and
            // handles victory dialogue and line-of-sight challenges.
            if (randomWalkingEnabled && this.field_6011.method_12789(CONFIGURED) && randomWalkingResumeCooldownTicks <= 0 && !hasActiveBattleNow()) {
                convertToWalkingClone(serverLevel);
            } else {
                tickPendingVictoryDialogueQueue(serverLevel);
                tryStartLineOfSightBattle(serverLevel);
            }
        }
    }

    private void tryStartLineOfSightBattle(class_3218 serverLevel) {
        if (!lineOfSightBattleEnabled || !this.field_6011.method_12789(CONFIGURED) || trainer == null || clonedTeam.isEmpty()) {
            return;
        }

        // A stored battle id that the registry no longer knows is stale. It is cleared so the
        // clone can challenge again; otherwise it would stay locked out forever.
        if (currentBattleId != null) {
            var activeBattle = Cobblemon.INSTANCE.getBattleRegistry().getBattle(currentBattleId);
            if (activeBattle != null) {
                return;
            }

            currentBattleId = null;
        }

        // Clamp the configured range to 1..32 blocks so a zero, negative or oversized setting
        // still scans a bounded area. For example, a setting of 0 becomes 1 and a setting of 100
        // becomes 32.
        int range = Math.max(1, Math.min(32, lineOfSightBattleRange));
        double rangeSquared = (double) range * range;
        long now = serverLevel.method_8510();
        // Drop expired backoffs first so that lineOfSightRetryTicks only ever holds players who
        // are still waiting.
        lineOfSightRetryTicks.entrySet().removeIf(entry -> entry.getValue() <= now);

        UUID ownerUUID = getOwnerUUID();
        class_243 clonePos = method_19538();
        class_243 forward = getCloneForward();
        // Right-hand vector from the flat forward (x, 0, z) turned a quarter turn: (z, 0, -x). Its
        // dot product with the player offset gives the sideways distance. For example, a forward
        // of (0, 0, 1) gives a right of (1, 0, 0).
        class_243 right = new class_243(forward.field_1350, 0.0D, -forward.field_1352);

        for (class_3222 player : serverLevel.method_18456()) {
            // Skip dead players, spectators, the owner, players who already beat this clone,
            // players already in a dialogue with it, and players still inside their retry backoff.
            if (!player.method_5805() || player.method_7325() || (ownerUUID != null && ownerUUID.equals(player.method_5667())) || hasPlayerDefeatedClone(player.method_5667()) || activeDialogueSteps.containsKey(player.method_5667()) || lineOfSightRetryTicks.containsKey(player.method_5667())) {
                continue;
            }

            class_243 toPlayer = player.method_19538().method_1020(clonePos);
            class_243 flatToPlayer = new class_243(toPlayer.field_1352, 0.0D, toPlayer.field_1350);
            // Compare squared horizontal distance so no square root is needed. A player standing
            // almost exactly above or below the clone (less than 0.01 blocks away) is skipped
            // because no direction can be taken from that offset.
            if (flatToPlayer.method_1027() <= 0.0001D || flatToPlayer.method_1027() > rangeSquared) {
                continue;
            }

            // The player has to stand in a narrow strip straight ahead of the clone.
            double forwardDistance = flatToPlayer.method_1026(forward);
            // Players behind the clone or exactly beside it have a dot product of zero or less and
            // are skipped.
            if (forwardDistance <= 0.0D || forwardDistance > range) {
                continue;
            }

            // The player must be within 0.8 blocks to either side of the facing line. Together
            // with the forward check, this makes the trigger area a strip about 1.6 blocks wide
            // and range blocks long.
            double lateralOffset = Math.abs(flatToPlayer.method_1026(right));
            if (lateralOffset > 0.80D) {
                continue;
            }

            if (!hasClearLineOfSightTo(player)) {
                continue;
            }

            // Set a short 40-tick backoff before any start attempt, so a player standing in the
            // strip is not re-triggered every tick while dialogue or battle setup runs.
            lineOfSightRetryTicks.put(player.method_5667(), now + 40L);

            if (!canPlayerStartLinkedBattle(player, true)) {
                // A player who is refused by the linked-progression check is backed off longer,
                // for 100 ticks, to avoid re-checking and messaging every two seconds.
                lineOfSightRetryTicks.put(player.method_5667(), now + 100L);
                continue;
            }

            // Dedicated line-of-sight dialogue takes priority over the general dialogue, and both
            // take priority over an immediate battle. Only one player is engaged per tick.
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
                startBattle(player, format, true);
                // If the battle did not start, keep scanning, because another player in the strip
                // may still be challenged this tick.
                if (currentBattleId != null) {
                    return;
                }
            }
        }
    }

    private class_243 getCloneForward() {
        float yaw = this.field_6011.method_12789(CLONE_YAW);
        double radians = Math.toRadians(yaw);
        // Yaw 0 faces +Z and yaw 90 faces -X, which matches the entity's own facing convention.
        // For example, a yaw of 90 gives (-1, 0, 0).
        class_243 forward = new class_243(-Math.sin(radians), 0.0D, Math.cos(radians));
        // A non-finite yaw yields NaN components, and NaN fails this comparison. The zero-length
        // check only catches a degenerate vector, so +Z is the fallback.
        if (forward.method_1027() <= 0.0001D) {
            return new class_243(0.0D, 0.0D, 1.0D);
        }
        return forward.method_1029();
    }

    private boolean hasClearLineOfSightTo(class_3222 player) {
        // Cast the ray from 1.5 blocks above the clone's feet to the player's eyes. Only solid
        // block collision counts, fluids are ignored, and this clone is the context entity. A MISS
        // result means nothing blocks the view.
        class_243 start = method_19538().method_1031(0.0D, 1.5D, 0.0D);
        class_243 end = player.method_19538().method_1031(0.0D, player.method_5751(), 0.0D);
        class_239 hitResult = method_37908().method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        return hitResult.method_17783() == class_239.class_240.field_1333;
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // The external config file is removed only when the entity is permanently removed on the
        // server, and not while removal is suppressed. Chunk unloads keep the file.
        if (method_37908() != null && !method_37908().field_9236 && reason.method_31486() && !suppressConfigFileRemoval) {
            BattleCloneConfigFileManager.onCloneRemoved(this);
        }

        super.method_5650(reason);
        // Unregister the clone by battle name after the base removal has run, for every removal
        // reason.
        CobblemonSecretBaseTrainer.unregisterBattleClone(getBattleName());
    }

    public boolean method_5863() {
        return true;
    }

    public boolean method_31746() {
        return true;
    }
}
