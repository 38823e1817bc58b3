/*
 * Registers the server-to-client payload types and installs the server's receivers for what
 * clients send. Most receivers go through onClone, which finds the target clone by entity id in
 * the sender's world and checks ownership before a lambda changes the clone through its own
 * methods. Where a change is visible to other players, the lambda then pushes the skin again with
 * ServerSkinManager.syncSkinToTracking. Settings that need permission level 2 (infinite rewards,
 * dialogue commands, reward commands, server config) either keep their old values or are dropped
 * for lower players. Music requests build a new MusicFileIndex from the config folder on each
 * call, so files added to or removed from disk show up in the next reply.
 */
package com.ralvivel.secretbasetrainer.fabric.network;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonObject;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.audio.MusicFileIndex;
import com.ralvivel.secretbasetrainer.config.ServerConfig;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueOption;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.fabric.registry.FabricRegistries;
import com.ralvivel.secretbasetrainer.menu.BattleCloneRewardsMenu;
import com.ralvivel.secretbasetrainer.network.*;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import com.ralvivel.secretbasetrainer.platform.fabric.NetworkHelperImpl;
import com.ralvivel.secretbasetrainer.skin.ServerSkinManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Registers every payload type of the mod and the server's handlers for what clients send.
 */
public class FabricNetworkHandler {

    /**
     * Each onClone call passes the payload's entityId accessor and a mayEdit flag. With false, any
     * player in the clone's world can start battles, view teams and answer dialogue. With true,
     * editing, skins, removal and rewards are limited to the owner or permitted admins.
     */
    public static void registerPackets() {
        // Server-to-client types: the client entry point registers their receivers.
        PayloadTypeRegistry.playS2C().register(SyncSkinPacket.TYPE, SyncSkinPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(OpenCloneConfigPacket.TYPE, OpenCloneConfigPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(OpenCloneBattleScreenPacket.TYPE, OpenCloneBattleScreenPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(CloseCloneBattleScreenPacket.TYPE, CloseCloneBattleScreenPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(BattleMusicPacket.TYPE, BattleMusicPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(OpenDialoguePacket.TYPE, OpenDialoguePacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(CloseDialoguePacket.TYPE, CloseDialoguePacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(TeamInfoPacket.TYPE, TeamInfoPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(FullTeamDataPacket.TYPE, FullTeamDataPacket.STREAM_CODEC);
        // MusicFilePacket carries a whole file's bytes, which the RequestMusicPacket receiver
        // below reads from disk.
        PayloadTypeRegistry.playS2C().register(MusicFilePacket.TYPE, MusicFilePacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(MusicListPacket.TYPE, MusicListPacket.STREAM_CODEC);

        onClone(StartCloneBattlePacket.TYPE, StartCloneBattlePacket.STREAM_CODEC, StartCloneBattlePacket::entityId, false,
            (player, clone, packet) -> {
                // The challenge screen is closed only when startConfiguredBattleFromChallenge
                // reports that the battle started; on false the player keeps the screen.
                if (clone.startConfiguredBattleFromChallenge(player)) {
                    clone.closeBattleChallengeScreen(player);
                }
            });
        onClone(ToggleCloneCoopQueuePacket.TYPE, ToggleCloneCoopQueuePacket.STREAM_CODEC, ToggleCloneCoopQueuePacket::entityId, false,
            (player, clone, packet) -> {
                // Whether the player is in a battle afterwards tells the two outcomes of
                // queueOrStartCoopBattle apart: a player who is still waiting gets the challenge
                // screen opened again, and a matched player has it closed.
                clone.queueOrStartCoopBattle(player);
                if (BattleRegistry.getBattleByParticipatingPlayer(player) == null) {
                    clone.openBattleChallengeScreen(player);
                } else {
                    clone.closeBattleChallengeScreen(player);
                }
            });
        onClone(RequestTeamPacket.TYPE, RequestTeamPacket.STREAM_CODEC, RequestTeamPacket::entityId, false,
            (player, clone, packet) -> {
                // Builds one display summary per cloned Pokémon. A missing nickname, secondary
                // type or held item (null or method_7960) is sent as an empty string rather than
                // null.
                List<TeamInfoPacket.PokemonSummary> team = new ArrayList<>();
                for (Pokemon pokemon : clone.getClonedTeam()) {
                    class_1799 held = pokemon.heldItem();
                    team.add(new TeamInfoPacket.PokemonSummary(
                        pokemon.getSpecies().getName(),
                        pokemon.getNickname() == null ? "" : pokemon.getNickname().getString(),
                        pokemon.getLevel(),
                        pokemon.getPrimaryType().getName(),
                        pokemon.getSecondaryType() == null ? "" : pokemon.getSecondaryType().getName(),
                        held == null || held.method_7960() ? "" : held.method_7954().getString(),
                        pokemon.getAbility().getName()));
                }
                // The reply carries the requested entityId back to the client together with the
                // summaries.
                NetworkHelper.sendToClient(player, new TeamInfoPacket(packet.entityId(), team));
            });
        onClone(RequestFullTeamPacket.TYPE, RequestFullTeamPacket.STREAM_CODEC, RequestFullTeamPacket::entityId, false,
            (player, clone, packet) -> {
                // Each cloned Pokémon is saved to a JSON string with the sender world's
                // method_30349 value. The result is a list of JSON strings, the same shape
                // LoadTeamPacket's pokemonJsonList carries.
                List<String> jsonList = new ArrayList<>();
                for (Pokemon pokemon : clone.getClonedTeam()) {
                    jsonList.add(pokemon.saveToJSON(player.method_37908().method_30349(), new JsonObject()).toString());
                }
                NetworkHelper.sendToClient(player, new FullTeamDataPacket(packet.entityId(), clone.getCloneDisplayName(), jsonList));
            });
        // Replaces the clone's team with the client's JSON list. Because mayEdit is true, only the
        // owner or a permitted admin gets here.
        onClone(LoadTeamPacket.TYPE, LoadTeamPacket.STREAM_CODEC, LoadTeamPacket::entityId, true,
            (player, clone, packet) -> clone.loadTeamFromJson(packet.pokemonJsonList(), player.method_37908().method_30349()));
        onClone(BattleConfigPacket.TYPE, BattleConfigPacket.STREAM_CODEC, BattleConfigPacket::entityId, true,
            (player, clone, p) -> {
                // The payload names the clone both by entity id and by UUID. Settings are applied
                // only when the UUID matches the clone found by that id; otherwise the whole
                // packet is ignored.
                if (!clone.method_5667().equals(p.entityUuid())) {
                    return;
                }
                // The screen offers infinite rewards only at permission level 2.
                boolean infiniteRewards = player.method_5687(2) ? p.infiniteRewards() : clone.isInfiniteRewards();
                // configure takes its settings by position, so this argument order must match its
                // parameter list exactly. infiniteRewards is the only value not taken straight
                // from the packet.
                clone.configure(p.battleFormat(), p.level50Forced(), p.noBagItems(), p.noHeldItems(), p.monotype(),
                    p.noLegendary(), p.battleFormatCustom(), p.levelLimit(), p.aiDifficulty(), p.oneWinPerPlayer(),
                    p.teamSizeEnabled(), p.teamSizeLimit(), p.requireRewards(), p.customName(), p.selectedSkin(),
                    p.forcedBattleLevel(), p.noTera(), p.noDynamax(), p.teraSlotRestrictionEnabled(), p.allowedTeraSlots(),
                    p.dynamaxSlotRestrictionEnabled(), p.allowedDynamaxSlots(), infiniteRewards,
                    p.randomSavedTeamsOnChallenge(), p.coopBattleEnabled(), p.battleMusic(), p.linkId(),
                    p.requiredDefeatLinkIds(), p.requiredDefeatsLockedMessage(), p.lineOfSightBattleEnabled(),
                    p.lineOfSightBattleRange(), p.randomWalkingEnabled(), p.randomWalkingRadius());
                // The cooldown and both saved team pools are set outside configure. Each pool is
                // rebuilt from the packet's names list and encoded list.
                clone.setBattleCooldownMinutes(p.battleCooldownMinutes());
                clone.replaceSavedTeamPoolFromEncoded(p.savedTeamPoolNames(), p.savedTeamPoolEncoded());
                clone.replaceRematchSavedTeamPoolFromEncoded(p.rematchSavedTeamPoolNames(), p.rematchSavedTeamPoolEncoded());
                // selectedSkin is among the configured values, so the skin is sent again to
                // clients tracking the clone.
                ServerSkinManager.syncSkinToTracking(clone);
            });
        onClone(DialogueConfigPacket.TYPE, DialogueConfigPacket.STREAM_CODEC, DialogueConfigPacket::entityId, true,
            (player, clone, p) -> {
                // The two dialogue sets are chosen by lineOfSightDialogue. The current set is read
                // before the new one is built so that its option commands can be carried over.
                List<CloneDialogueEntry> current = p.lineOfSightDialogue()
                    ? clone.getLineOfSightDialogueEntries() : clone.getDialogueEntries();
                List<CloneDialogueEntry> entries = new ArrayList<>();
                for (int i = 0; i < p.entries().size(); i++) {
                    DialogueConfigPacket.DialogueEntryData entry = p.entries().get(i);
                    List<CloneDialogueOption> options = new ArrayList<>();
                    for (int j = 0; j < entry.options().size(); j++) {
                        DialogueConfigPacket.DialogueOptionData option = entry.options().get(j);
                        // Option commands run at level 4, so only level 2 may change them.
                        String command = option.command();
                        // Below level 2, the player keeps the old command at the same step and
                        // option index, and a position with no old option gets an empty command.
                        // Example: if current holds 2 steps, option j=0 of entry i=2 gets "",
                        // because 2 < 2 is false.
                        if (!player.method_5687(2)) {
                            command = i < current.size() && j < current.get(i).options().size()
                                ? current.get(i).options().get(j).command() : "";
                        }
                        // Option text, startBattleOnSelect and jumpToLine always come from the
                        // packet, whatever the player's level.
                        options.add(new CloneDialogueOption(option.text(), command, option.startBattleOnSelect(), option.jumpToLine()));
                    }
                    entries.add(new CloneDialogueEntry(entry.text(), options, entry.oncePerPlayer()));
                }
                // The line-of-sight branch sets its entries and the victory settings but does not
                // use startBattleAfterDialogue or battleDialogueStartLine. The line-of-sight
                // victory settings below are written on both branches.
                if (p.lineOfSightDialogue()) {
                    clone.setLineOfSightDialogueConfiguration(entries);
                    clone.setVictoryDialogueConfiguration(p.victoryDialogueOnWin(), p.victoryDialogueStartLine());
                } else {
                    clone.setDialogueConfiguration(entries, p.startBattleAfterDialogue(), p.battleDialogueStartLine(),
                        p.victoryDialogueOnWin(), p.victoryDialogueStartLine());
                }
                clone.setLineOfSightVictoryDialogueConfiguration(p.lineOfSightVictoryDialogueOnWin(),
                    p.lineOfSightVictoryDialogueStartLine());
            });
        onClone(TestDialoguePacket.TYPE, TestDialoguePacket.STREAM_CODEC, TestDialoguePacket::entityId, true,
            (player, clone, p) -> clone.startDialogueForTest(player, p.lineOfSightDialogue()));
        // Any player may answer a dialogue (mayEdit is false). The step and option indices are
        // passed on exactly as the client sent them.
        onClone(DialogueChoicePacket.TYPE, DialogueChoicePacket.STREAM_CODEC, DialogueChoicePacket::entityId, false,
            (player, clone, p) -> clone.handleDialogueChoice(player, p.stepIndex(), p.optionIndex()));
        onClone(UpdateSkinPacket.TYPE, UpdateSkinPacket.STREAM_CODEC, UpdateSkinPacket::entityId, true,
            (player, clone, p) -> {
                clone.setSelectedSkin(p.selectedSkin());
                ServerSkinManager.syncSkinToTracking(clone);
            });
        // The uploaded skin is saved by name in the sender's world, then the clone's skin is
        // synced. The clone's selectedSkin is not changed here.
        onClone(UploadSkinPacket.TYPE, UploadSkinPacket.STREAM_CODEC, UploadSkinPacket::entityId, true,
            (player, clone, p) -> {
                ServerSkinManager.saveSkin((class_3218) player.method_37908(), p.skinName(), p.skinData());
                ServerSkinManager.syncSkinToTracking(clone);
            });
        onClone(OwnerBattlePacket.TYPE, OwnerBattlePacket.STREAM_CODEC, OwnerBattlePacket::entityId, true,
            (player, clone, p) -> clone.startOwnerBattleFromConfig(player));
        onClone(RemoveClonePacket.TYPE, RemoveClonePacket.STREAM_CODEC, RemoveClonePacket::entityId, true,
            (player, clone, p) -> clone.method_31472());
        // Opens the rewards menu through an extended factory. The factory sends the payload's
        // entityId to the client as opening data, and the server menu wraps the clone's own reward
        // inventory.
        onClone(OpenRewardsPacket.TYPE, OpenRewardsPacket.STREAM_CODEC, OpenRewardsPacket::entityId, true,
            (player, clone, p) -> player.method_17355(new ExtendedScreenHandlerFactory<FabricRegistries.RewardsMenuData>() {
                @Override
                public FabricRegistries.RewardsMenuData getScreenOpeningData(class_3222 opener) {
                    return new FabricRegistries.RewardsMenuData(p.entityId());
                }

                @Override
                public class_2561 method_5476() {
                    return clone.method_5477();
                }

                @Override
                public class_1703 createMenu(int syncId, class_1661 inventory, class_1657 opener) {
                    return new BattleCloneRewardsMenu(syncId, inventory, clone.getRewardInventory(), clone);
                }
            }));
        // Reward commands also need level 2 on top of onClone's owner or admin check, so an owner
        // below level 2 is ignored completely and none of the three commands change.
        onClone(UpdateRewardCommandPacket.TYPE, UpdateRewardCommandPacket.STREAM_CODEC, UpdateRewardCommandPacket::entityId, true,
            (player, clone, p) -> {
                if (!player.method_5687(2)) {
                    return;
                }
                clone.setRewardWinCommand(p.winCommand());
                clone.setRewardWinCommandOnePerPlayer(p.onePerPlayer());
                clone.setRewardLossCommand(p.lossCommand());
            });

        // Server config has no clone, so this receiver is registered directly and needs only level
        // 2. All four values are set before the file is saved once to the config directory.
        NetworkHelperImpl.registerServerReceiver(UpdateServerConfigPacket.TYPE, UpdateServerConfigPacket.STREAM_CODEC, context -> {
            UpdateServerConfigPacket p = context.payload();
            if (!context.player().method_5687(2)) {
                return;
            }
            ServerConfig.get().setCloneBattleXpMultiplier(p.cloneBattleXpMultiplier());
            ServerConfig.get().setStuckBattleTimeoutEnabled(p.stuckBattleTimeoutEnabled());
            ServerConfig.get().setStuckBattleTimeoutSeconds(p.stuckBattleTimeoutSeconds());
            ServerConfig.get().setAdminsCanEditOtherClones(p.adminsCanEditOtherClones());
            ServerConfig.save(CobblemonSecretBaseTrainer.getConfigDir());
        });
        // The list holds the keys of a freshly rebuilt index, so it reflects the music folder at
        // the time of the request.
        NetworkHelperImpl.registerServerReceiver(RequestMusicListPacket.TYPE, RequestMusicListPacket.STREAM_CODEC, context ->
            NetworkHelper.sendToClient(context.player(),
                new MusicListPacket(new ArrayList<>(musicIndex().getEntries().keySet()))));
        // A name that is not in the index, such as "missing.ogg" or a non-music file, gets no
        // reply at all.
        NetworkHelperImpl.registerServerReceiver(RequestMusicPacket.TYPE, RequestMusicPacket.STREAM_CODEC, context -> {
            MusicFileIndex.Entry entry = musicIndex().get(context.payload().fileName());
            if (entry == null) {
                return;
            }
            // The whole file is read into memory and sent in one packet. If the read fails, the
            // error is logged and nothing is sent.
            try {
                NetworkHelper.sendToClient(context.player(), new MusicFilePacket(context.payload().battleId(),
                    entry.fileName(), Files.readAllBytes(entry.filePath())));
            } catch (IOException e) {
                CobblemonSecretBaseTrainer.LOGGER.error("Failed to read music file {}", entry.fileName(), e);
            }
        });
    }

    /**
     * Each call creates and rebuilds a new index over <config>/<MOD_ID>/music; nothing is cached
     * between requests.
     */
    private static MusicFileIndex musicIndex() {
        Path musicDir = CobblemonSecretBaseTrainer.getConfigDir().resolve(CobblemonSecretBaseTrainer.MOD_ID).resolve("music");
        MusicFileIndex index = new MusicFileIndex(musicDir);
        index.rebuild();
        return index;
    }

    /**
     * Called with the sending player, the resolved clone and the decoded payload, only after
     * onClone's checks have passed.
     */
    private interface CloneHandler<T> {
        void handle(class_3222 player, BattleCloneEntity clone, T payload);
    }

    /**
     * Registers a receiver that finds the clone by entity id in the sender's world; with mayEdit it
     * applies the clone's own rule: the owner, or permission level 2 when admins may edit others.
     */
    private static <T extends class_8710> void onClone(class_8710.class_9154<T> type, class_9139<? super class_9129, T> codec,
                                                       java.util.function.ToIntFunction<T> entityId, boolean mayEdit,
                                                       CloneHandler<T> handler) {
        NetworkHelperImpl.registerServerReceiver(type, codec, context -> {
            class_3222 player = context.player();
            // The id is looked up only in the sender's own world. An id that finds no entity
            // there, or an entity that is not a BattleCloneEntity, is silently ignored.
            class_1297 entity = player.method_37908().method_8469(entityId.applyAsInt(context.payload()));
            if (!(entity instanceof BattleCloneEntity clone)) {
                return;
            }
            // If the clone's owner UUID is null, equals returns false, so an ownerless clone can
            // be edited only by a permitted admin.
            boolean isOwner = player.method_5667().equals(clone.getOwnerUUID());
            if (mayEdit && !isOwner && !(player.method_5687(2) && ServerConfig.get().canAdminsEditOtherClones())) {
                return;
            }
            handler.handle(player, clone, context.payload());
        });
    }
}
