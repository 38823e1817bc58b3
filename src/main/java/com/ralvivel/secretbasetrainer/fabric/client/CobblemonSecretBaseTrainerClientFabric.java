/*
 * Sets up the Fabric client side of the battle clone mod when the client starts. It initializes
 * the clone skin and battle music handlers, adds a runtime music resource pack (a flag makes
 * repeat calls do nothing), and runs a battle music guard at the end of every client tick. It
 * registers renderers for both clone entity types, a screen factory for the rewards menu, and a
 * right-click hook on entities. Server packets reach global receivers, and each one hands its
 * payload to a client handler, so skins, team data, battle music, music files and lists, dialogue
 * and clone screens all follow the server.
 */
package com.ralvivel.secretbasetrainer.fabric.client;

import com.ralvivel.secretbasetrainer.Constants;
import com.ralvivel.secretbasetrainer.client.BattleMusicHandler;
import com.ralvivel.secretbasetrainer.client.audio.BattleMusicManager;
import com.ralvivel.secretbasetrainer.client.renderer.BattleCloneRenderer;
import com.ralvivel.secretbasetrainer.client.renderer.WalkingBattleCloneRenderer;
import com.ralvivel.secretbasetrainer.client.screen.BattleCloneChallengeScreenHandler;
import com.ralvivel.secretbasetrainer.client.screen.BattleCloneConfigScreenHandler;
import com.ralvivel.secretbasetrainer.client.screen.BattleCloneRewardsScreen;
import com.ralvivel.secretbasetrainer.client.screen.DialogueScreenHandler;
import com.ralvivel.secretbasetrainer.client.screen.FullTeamDataHandler;
import com.ralvivel.secretbasetrainer.client.screen.TeamViewHandler;
import com.ralvivel.secretbasetrainer.client.skin.CloneSkinManager;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.item.BattleCloneItem;
import com.ralvivel.secretbasetrainer.network.BattleMusicPacket;
import com.ralvivel.secretbasetrainer.network.CloseCloneBattleScreenPacket;
import com.ralvivel.secretbasetrainer.network.CloseDialoguePacket;
import com.ralvivel.secretbasetrainer.network.FullTeamDataPacket;
import com.ralvivel.secretbasetrainer.network.MusicFilePacket;
import com.ralvivel.secretbasetrainer.network.MusicListPacket;
import com.ralvivel.secretbasetrainer.network.OpenCloneBattleScreenPacket;
import com.ralvivel.secretbasetrainer.network.OpenCloneConfigPacket;
import com.ralvivel.secretbasetrainer.network.OpenDialoguePacket;
import com.ralvivel.secretbasetrainer.network.SyncSkinPacket;
import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_3929;

public class CobblemonSecretBaseTrainerClientFabric implements ClientModInitializer {

    /**
     * Fabric calls this client entry point once at startup, and it only registers things: after it
     * returns, work happens only in the tick guard, the receivers, the renderers and the callbacks
     * it installed.
     */
    @Override
    public void onInitializeClient() {
        Constants.LOGGER.info("Initializing Cobblemon Secret Base Trainer Client - Fabric");

        // Initialize skin manager
        CloneSkinManager.init();
        Constants.LOGGER.debug("Initialized CloneSkinManager");

        // Initialize battle music handler
        BattleMusicHandler.init();
        Constants.LOGGER.debug("Initialized BattleMusicHandler");

        // Register dynamic music pack
        MusicPackRegistrarFabric.registerDynamicMusicPack();

        // Register BattleMusicManager client tick guard
        ClientTickEvents.END_CLIENT_TICK.register(client -> BattleMusicManager.clientTickGuard());

        // Register network packet handlers
        registerClientPackets();
        Constants.LOGGER.debug("Registered client network packets");

        // Register entity renderers
        EntityRendererRegistry.register(ModContent.BATTLE_CLONE_ENTITY.get(), BattleCloneRenderer::new);
        // The walking clone type gets its own renderer factory, separate from the standing clone
        // type, and each type is read from its ModContent holder with get() at this point.
        EntityRendererRegistry.register(ModContent.WALKING_BATTLE_CLONE_ENTITY.get(), WalkingBattleCloneRenderer::new);
        Constants.LOGGER.debug("Registered BattleCloneRenderer");

        // Register screens
        class_3929.method_17542(
            ModContent.BATTLE_CLONE_REWARDS_MENU.get(),
            (menu, inventory, title) -> new BattleCloneRewardsScreen(menu, inventory, title)
        );
        Constants.LOGGER.debug("Registered BattleCloneRewardsScreen");

        // Right-click gestures on clones should be handled server-side only.
        // Leave third-party handler to decide visual behavior if needed.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!world.field_9236) return class_1269.field_5811;
            if (entity instanceof BattleCloneEntity battleClone) {
                // The held stack is read for the hand passed to the callback, so the item check
                // applies to the hand used for this interaction.
                class_1799 stack = player.method_5998(hand);
                if (stack.method_7909() instanceof BattleCloneItem) return class_1269.field_5811;
            }
            // Every path through this callback returns the same constant, including a clone
            // clicked while holding a BattleCloneItem, so the outcome is the same as for any other
            // entity.
            return class_1269.field_5811;
        });
        Constants.LOGGER.debug("Registered UseEntityCallback");
    }

    /**
     * Each receiver is registered globally, so it stays active across server connections. Every
     * handler defers its work through ctx.client().execute, which moves it from the networking
     * thread onto the client main thread, where screens, sounds and textures may be touched.
     */
    private void registerClientPackets() {
        // Skin sync
        ClientPlayNetworking.registerGlobalReceiver(SyncSkinPacket.TYPE, (payload, ctx) -> {
            ctx.client().execute(() -> {
                CloneSkinManager.receiveSkinFromServer(payload.skinName(), payload.skinData());
            });
        });
        
        // Team info sync
        ClientPlayNetworking.registerGlobalReceiver(TeamInfoPacket.TYPE, (payload, ctx) -> {
            ctx.client().execute(() -> {
                // Team info is keyed by the clone's entity id, so TeamViewHandler receives the id
                // together with the team rather than a resolved entity.
                TeamViewHandler.handleTeamInfo(payload.entityId(), payload.team());
            });
        });
        
        // Full team data sync
        ClientPlayNetworking.registerGlobalReceiver(FullTeamDataPacket.TYPE, (payload, ctx) -> {
            ctx.client().execute(() -> {
                // The full team arrives as a list of Pokémon JSON strings plus the clone's name,
                // and it is passed on unparsed for FullTeamDataHandler to decode.
                FullTeamDataHandler.handleFullTeamData(payload.entityId(), payload.cloneName(), payload.pokemonJsonList());
            });
        });
        
        // Battle music sync
        ClientPlayNetworking.registerGlobalReceiver(BattleMusicPacket.TYPE, (payload, ctx) -> {
            ctx.client().execute(() -> {
                // A stop packet only unregisters the battle's music by id. A start packet first
                // registers the file name under the battle id, so startBattleMusic, which is given
                // only the id, runs after the name is recorded.
                if (payload.stop()) {
                    BattleMusicManager.unregisterBattleMusic(payload.battleId());
                } else {
                    BattleMusicManager.registerBattleMusic(payload.battleId(), payload.musicFileName());
                    BattleMusicManager.startBattleMusic(payload.battleId());
                }
            });
        });
        
        // Music file data sync
        ClientPlayNetworking.registerGlobalReceiver(MusicFilePacket.TYPE, (payload, ctx) -> {
            ctx.client().execute(() -> {
                // File bytes arrive with both the battle id and the file name, separately from the
                // BattleMusicPacket that names the file, so the manager receives both keys along
                // with the data.
                BattleMusicManager.receiveMusicFromServer(payload.battleId(), payload.fileName(), payload.fileData());
            });
        });
        
        // Music list sync
        ClientPlayNetworking.registerGlobalReceiver(MusicListPacket.TYPE, (payload, ctx) -> {
            ctx.client().execute(() -> {
                // Only the server's file names are passed on here. This packet carries no audio
                // data, which comes through MusicFilePacket instead.
                com.ralvivel.secretbasetrainer.client.audio.ClientMusicListCache.updateFromServer(payload.fileNames());
            });
        });
        
        // Dialogue packets
        ClientPlayNetworking.registerGlobalReceiver(OpenDialoguePacket.TYPE, (payload, ctx) -> {
            ctx.client().execute(() -> {
                DialogueScreenHandler.openDialogue(payload);
            });
        });
        // Closing passes the whole payload through just as opening does, so whatever the close
        // packet carries reaches DialogueScreenHandler unchanged.
        ClientPlayNetworking.registerGlobalReceiver(CloseDialoguePacket.TYPE, (payload, ctx) -> {
            ctx.client().execute(() -> {
                DialogueScreenHandler.closeDialogue(payload);
            });
        });
        
        // Battle Clone Challenge screen packets
        ClientPlayNetworking.registerGlobalReceiver(OpenCloneBattleScreenPacket.TYPE, (payload, ctx) -> {
            ctx.client().execute(() -> {
                BattleCloneChallengeScreenHandler.openBattleScreen(payload);
            });
        });
        
        // Clone Config screen
        ClientPlayNetworking.registerGlobalReceiver(OpenCloneConfigPacket.TYPE, (payload, ctx) -> {
            ctx.client().execute(() -> {
                // The config screen opener receives the full packet, so everything the server put
                // in it is available to BattleCloneConfigScreenHandler.
                BattleCloneConfigScreenHandler.openConfigScreen(payload);
            });
        });
        
        // Close battle screen
        ClientPlayNetworking.registerGlobalReceiver(CloseCloneBattleScreenPacket.TYPE, (payload, ctx) -> {
            ctx.client().execute(() -> {
                // Closing the challenge screen goes to the same handler class that opened it in
                // the OpenCloneBattleScreenPacket receiver.
                BattleCloneChallengeScreenHandler.closeBattleScreen(payload);
            });
        });
    }
}
