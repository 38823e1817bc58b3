/*
 * Completes a two-step team save: setPendingSave records a name and summaries, and a later
 * handleFullTeamData call stores them with the received Pokémon JSON through SavedTeamsManager,
 * tells the player and clears the pending state. Only one save can be pending, so a second
 * setPendingSave before the data arrives replaces the first.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.client.SavedTeamsManager;
import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class FullTeamDataHandler {
    private static String pendingSaveName = null;
    private static List<TeamInfoPacket.PokemonSummary> pendingSummaries = null;

    public static void setPendingSave(String name, List<TeamInfoPacket.PokemonSummary> summaries) {
        pendingSaveName = name;
        pendingSummaries = summaries;
    }

    public static void handleFullTeamData(int entityId, String cloneName, List<String> pokemonJsonList) {
        class_310 mc = class_310.method_1551();
        // The work runs through mc.execute, and the pending fields are read when the task runs,
        // not when this method is called; if nothing is pending, the data is dropped.
        mc.execute(() -> {
            if (pendingSaveName == null || pendingSummaries == null) {
                return;
            }

            SavedTeamsManager.saveTeamWithFullData(
                pendingSaveName,
                pendingSummaries,
                pokemonJsonList
            );

            if (mc.field_1724 != null) {
                mc.field_1724.method_7353(
                    class_2561.method_43469("message.cobblemon-secret-base-trainer.saved_team_full_data", pendingSaveName)
                        .method_27694(style -> style.method_36139(0x55FF55)),
                    true
                );
            }

            pendingSaveName = null;
            pendingSummaries = null;
        });
    }
}
