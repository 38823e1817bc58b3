package com.ralvivel.secretbasetrainer.entity;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.ai.config.RCTBattleAIConfig;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerBag;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.util.Text;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.battle.CloneCoopMatchmaking;
import com.ralvivel.secretbasetrainer.config.ServerConfig;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.item.BattleCloneItem;
import com.ralvivel.secretbasetrainer.network.OpenCloneConfigPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

public class BattleCloneEntity extends class_1297 {

    // Core clone fields
    private static final class_2940<String> OWNER_NAME = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> BATTLE_FORMAT = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Boolean> CONFIGURED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13313);
    private static final class_2940<String> DISPLAY_NAME = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);

    // Owner appearance
    private static final class_2940<String> OWNER_TEXTURE_VALUE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> OWNER_TEXTURE_SIGNATURE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Float> CLONE_YAW = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13320);

    // Battle configuration
    private static final class_2940<Boolean> LEVEL_50_FORCED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> NO_BAG_ITEMS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> NO_HELD_ITEMS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> MONOTYPE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> NO_LEGENDARY = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<String> BATTLE_FORMAT_CUSTOM = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> LEVEL_LIMIT = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<String> AI_DIFFICULTY = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    
    // Win/Loss tracking
    private static final class_2940<Integer> WINS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> LOSSES = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> BATTLE_COOLDOWN_MINUTES = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> ONE_WIN_PER_PLAYER = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    
    // Battle trigger settings
    private static final class_2940<Boolean> LINE_OF_SIGHT_BATTLE_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> LINE_OF_SIGHT_BATTLE_RANGE = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);

    // Movement settings
    private static final class_2940<Boolean> RANDOM_WALKING_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RANDOM_WALKING_RADIUS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);

    // Multi-battle settings
    private static final class_2940<Boolean> COOP_BATTLE_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> TEAM_SIZE_ENABLED = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> TEAM_SIZE_LIMIT = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> REQUIRE_REWARDS = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);

    // Name, skin and battle restrictions
    private static final class_2940<String> CUSTOM_NAME = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<String> SELECTED_SKIN = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> FORCED_BATTLE_LEVEL = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> NO_TERA = class_2945.method_12791(BattleCloneEntity.class, class_2943.field_13323);

    private int teamSize = 0;

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // The display name defaults to "Battle Clone" until it is rebuilt from the owner or custom
        // name.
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
        // The level limit defaults to 50, and a forced battle level of 0 is the unset value.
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
        // Dialogue start lines are one-based; 1 points to the first dialogue entry.
        builder.method_56912(BATTLE_DIALOGUE_START_LINE, 1);
        builder.method_56912(VICTORY_DIALOGUE_ON_WIN, false);
        builder.method_56912(VICTORY_DIALOGUE_START_LINE, 1);
        builder.method_56912(LINE_OF_SIGHT_VICTORY_DIALOGUE_ON_WIN, false);
        builder.method_56912(LINE_OF_SIGHT_VICTORY_DIALOGUE_START_LINE, 1);
        // Both dialogue configurations start as empty JSON arrays, so no dialogue is configured by
        // default.
        builder.method_56912(DIALOGUE_CONFIG_JSON, "[]");
        builder.method_56912(LINE_OF_SIGHT_DIALOGUE_CONFIG_JSON, "[]");
        builder.method_56912(LINK_ID, "");
        builder.method_56912(REQUIRED_DEFEAT_LINK_IDS, "");
        builder.method_56912(REQUIRED_DEFEATS_LOCKED_MESSAGE, "");
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // Uses a hitbox of 0.6 by 1.8 blocks in every pose.
        return class_4048.method_18384(0.6f, 1.8f);
    }

    /**
     * Builds a fresh team from the player's current party, skipping empty slots, and heals each
     * copy so the clone always starts at full health without changing the player's own Pokémon.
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

        // Gimmick slot selections are trimmed after the team changes, since the new team may hold
        // fewer Pokémon than the stored slot indexes refer to.
        pruneGimmickSlotSelections();
    }

    private void createTrainer() {
        // No trainer is created for an empty team, and none is created outside a server world.
        if (clonedTeam.isEmpty()) {
            return;
        }
        if (!(method_37908() instanceof class_3218)) {
            return;
        }

        class_3218 serverLevel = (class_3218) method_37908();
        Pokemon[] team = clonedTeam.toArray(new Pokemon[0]);
        TrainerBag bag = new TrainerBag();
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
        // The clone is registered under its battle name, so clones that share a battle name map to
        // the same key.
        CobblemonSecretBaseTrainer.registerBattleClone(getBattleName(), this);
    }
    
    /**
     * Creates an AI instance based on difficulty level.
     * Uses RCTBattleAIConfig to configure the AI's behavior.
     */
    private RCTBattleAI createAIForDifficulty(String difficulty) {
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
            // Any unknown difficulty name gets the same values as "medium".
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
        return handleInteraction(player, hand);
    }

    private class_1269 handleInteraction(class_1657 player, class_1268 hand) {
        // Interaction logic runs only on the server with a server player; on the client or for
        // other player types this returns success without doing anything.
        if (!method_37908().field_9236 && player instanceof class_3222 serverPlayer) {
            class_1799 heldItem = player.method_5998(hand);
            UUID ownerUUID = getOwnerUUID();
            boolean isOwner = ownerUUID != null && ownerUUID.equals(player.method_5667());
            boolean canAdminConfigureOthers = ServerConfig.get().canAdminsEditOtherClones();

            // Holding a clone item copies this clone's settings onto the item instead of opening
            // the menu; this path requires permission level 2 even for the owner.
            if (heldItem.method_7909() instanceof BattleCloneItem) {
                if (!serverPlayer.method_5687(2)) {
                    serverPlayer.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.copy_requires_op"));
                    return class_1269.field_5814;
                }

                if (isOwner || canAdminConfigureOthers) {
                    class_2487 copiedConfig = createCopiedConfigurationTag();
                    // An empty tag is never written to the item; in that case the interaction
                    // falls through to the normal configure or battle flow below.
                    if (!copiedConfig.method_33133()) {
                        BattleCloneItem.setCopiedCloneConfig(heldItem, copiedConfig);
                        // The inventory and the open screen handler are both marked changed so the
                        // updated item is synced to the client right away.
                        serverPlayer.method_31548().method_5431();
                        serverPlayer.field_7498.method_7623();
                        serverPlayer.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.copy_success"));
                        return class_1269.field_5812;
                    }
                }
            }
            
            // Non-owners need permission level 2 and the server setting together; owners can
            // always configure their own clone regardless of permission level.
            boolean canConfigure = isOwner || (serverPlayer.method_5687(2) && canAdminConfigureOthers);

            if (canConfigure) {
                NetworkHelper.sendToClient(serverPlayer, new OpenCloneConfigPacket(this.method_5628()));
                return class_1269.field_5812;
            }

            // Players who cannot configure the clone only reach a battle once the owner has
            // finished configuring it.
            if (!((boolean) this.field_6011.method_12789(CONFIGURED))) {
                player.method_43496(class_2561.method_43470("This Battle Clone hasn't been configured yet!"));
                return class_1269.field_5814;
            }

            // Configured dialogues take precedence; the dialogue flow decides whether a battle follows
            if (hasConfiguredDialogues()) {
                startInteractionDialogueForPlayer(serverPlayer);
                return class_1269.field_5812;
            }

            if (isCoopBattleEnabled()) {
                queueOrStartCoopBattle(serverPlayer);
                return class_1269.field_5812;
            }

            startConfiguredBattle(serverPlayer, true, false);
            return class_1269.field_5812;
        }

        return class_1269.field_5812;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(getCloneDisplayName());
    }

    @Override
    public boolean method_5733() {
        // Always returns true, so the entity is pickable and can receive interactions.
        return true;
    }

    /**
     * Returns false so the clone is never removed for being far from players.
     */
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    private static void stripExcludedConfigurationKeys(class_2487 tag, Set<String> excludedKeys) {
        // A null or empty tag is left as it is; removing a key that is not present has no effect.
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
        class_2487 tag = new class_2487();
        method_5652(tag);
        stripExcludedCopiedConfigurationKeys(tag);
        return tag;
    }

    /**
     * Imports a copied configuration, ignoring the keys excluded from copied configurations.
     */
    public void applyCopiedConfiguration(class_2487 copiedConfigTag) {
        if (copiedConfigTag == null || copiedConfigTag.method_33133()) {
            return;
        }

        // The incoming tag is duplicated before stripping, so the caller's tag, such as the one
        // stored on an item, keeps its excluded keys intact.
        class_2487 sanitizedTag = copiedConfigTag.method_10553();
        stripExcludedCopiedConfigurationKeys(sanitizedTag);
        // Loading a tag does not rebuild the display name, so it is recomputed from the owner and
        // custom name, and the data is marked dirty so the change is saved.
        method_5749(sanitizedTag);
        refreshDisplayNameFromOwnerAndCustomName();
        markPersistentDataDirty();
    }

    /**
     * Exports the saved state without the keys excluded from config files.
     */
    public class_2487 createPersistentConfigurationTagForFile() {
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
        // Negative tick counts are clamped to 0, so the cooldown counter never goes below zero.
        randomWalkingResumeCooldownTicks = Math.max(0, ticks);
    }

    public class_243 getRandomWalkingAnchorPosition() {
        // The anchor is initialized before it is read, so the first call never returns an unset
        // position.
        ensureRandomWalkingAnchorInitialized();
        return new class_243(randomWalkingAnchorX, randomWalkingAnchorY, randomWalkingAnchorZ);
    }

    /**
     * Imports a configuration read from a file, ignoring the keys excluded from config files.
     */
    public void applyPersistentConfigurationTagFromFile(class_2487 configTag) {
        if (configTag == null || configTag.method_33133()) {
            return;
        }

        // The tag is copied before excluded keys are removed so the caller's tag is left
        // unchanged.
        class_2487 sanitizedTag = configTag.method_10553();
        stripExcludedConfigFileKeys(sanitizedTag);
        method_5749(sanitizedTag);
        refreshDisplayNameFromOwnerAndCustomName();
        markPersistentDataDirty();
    }

    private void refreshDisplayNameFromOwnerAndCustomName() {
        String customName = this.field_6011.method_12789(CUSTOM_NAME);
        // A custom name that is blank or only whitespace is ignored; for example, with owner
        // "Alex" and no custom name the result is "Alex's Battle Clone".
        if (customName != null && !customName.isBlank()) {
            this.field_6011.method_12778(DISPLAY_NAME, customName);
            return;
        }

        this.field_6011.method_12778(DISPLAY_NAME, getOwnerName() + "'s Battle Clone");
    }

    public boolean hasConfiguredDialogues() {
        return !dialogueEntries.isEmpty();
    }

    public void queueOrStartCoopBattle(class_3222 player) {
        handleCoopInteraction(player);
    }

    private void handleCoopInteraction(class_3222 player) {
        if (player == null) {
            return;
        }

        // Players already in the queue skip the eligibility check so that interacting again can
        // always take them out of the queue.
        boolean alreadyQueued = CloneCoopMatchmaking.isQueuedForClone(player, this);
        if (!alreadyQueued && !canQueueForCoop(player, true)) {
            return;
        }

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

        // Any state other than left or queued is expected to carry a partner; a missing partner is
        // reported as still waiting rather than failing.
        class_3222 partner = result.partner();
        if (partner == null) {
            player.method_43496(class_2561.method_43469(
                "message.cobblemon-secret-base-trainer.coop.waiting",
                CloneCoopMatchmaking.getQueueTimeoutSeconds()
            ).method_27692(class_124.field_1060));
            return;
        }

        // The partner is checked again at match time with messages turned off, because their
        // eligibility may have changed while they waited in the queue.
        if (!canQueueForCoop(partner, false)) {
            player.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.coop.partner_unavailable"));
            return;
        }

        startCoopBattle(player, partner);
    }

    private void startInteractionDialogueForPlayer(class_3222 player) {
        int desiredStartStep = 0;
        int battleAfterStep = startBattleAfterDialogue
            ? java.lang.Math.max(0, battleDialogueStartLine - 1)
            : -1;
        int excludedStep = getPostWinExcludedStep(false);
        // When the victory step to skip is the same step that triggers the battle, the skip is
        // dropped, so the configured battle trigger is never suppressed by the post-win exclusion.
        if (excludedStep == battleAfterStep) {
            excludedStep = -1;
        }

        startDialogueForPlayer(player, false, false, false, false, desiredStartStep, excludedStep, battleAfterStep);
    }

    // Index of the victory dialogue step to skip, or -1 when none applies
    private int getPostWinExcludedStep(boolean useLineOfSightDialogue) {
        List<CloneDialogueEntry> activeEntries = useLineOfSightDialogue ? lineOfSightDialogueEntries : dialogueEntries;
        if (activeEntries.isEmpty()) {
            return -1;
        }

        boolean enabled = useLineOfSightDialogue ? lineOfSightVictoryDialogueOnWin : victoryDialogueOnWin;
        if (!enabled) {
            return -1;
        }

        // Converts the one-based start line to a zero-based index; a line of 0 or one past the
        // list end gives an out-of-range candidate and yields -1 instead of an invalid index.
        int candidate = useLineOfSightDialogue ? lineOfSightVictoryDialogueStartLine - 1 : victoryDialogueStartLine - 1;
        return candidate >= 0 && candidate < activeEntries.size() ? candidate : -1;
    }

    private void startDialogueForPlayer(class_3222 player) {
        startDialogueForPlayer(player, false, false, false, false, 0, -1, -1);
    }

    private void startDialogueForPlayer(class_3222 player, boolean forceBattleAfterDialogue, boolean useLineOfSightDialogue) {
        startDialogueForPlayer(player, forceBattleAfterDialogue, useLineOfSightDialogue, false, false, 0, -1, -1);
    }

    private void startDialogueForPlayer(class_3222 player, boolean forceBattleAfterDialogue, boolean useLineOfSightDialogue, boolean ignoreOncePerPlayer) {
        startDialogueForPlayer(player, forceBattleAfterDialogue, useLineOfSightDialogue, ignoreOncePerPlayer, false, 0, -1, -1);
    }
}
