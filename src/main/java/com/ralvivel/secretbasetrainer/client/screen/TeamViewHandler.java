/*
 * Handles an entity's team summaries on the client. It first offers them to
 * GimmickSelectionScreenHandler; only if that declines does it take a display name from the entity
 * and open TeamViewScreen over the current screen.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;

/**
 * Handles TeamInfoPacket client-side and opens the team view screen.
 */
@Environment(EnvType.CLIENT)
public class TeamViewHandler {
    public static void handleTeamInfo(int entityId, List<TeamInfoPacket.PokemonSummary> team) {
        // A true return means that handler used the data, so no team view opens.
        if (GimmickSelectionScreenHandler.handleTeamInfo(entityId, team)) {
            return;
        }

        class_310 mc = class_310.method_1551();
        // Without a loaded world the entity cannot be looked up, so the data is dropped.
        if (mc.field_1687 == null) return;

        class_1297 entity = mc.field_1687.method_8469(entityId);
        // Used when the id finds no entity or a different entity type; a clone uses its custom
        // name if it is non-empty and otherwise its owner name.
        String cloneName = "Battle Clone";
        if (entity instanceof BattleCloneEntity clone) {
            String customName = clone.getCloneCustomName();
            if (customName != null && !customName.isEmpty()) {
                cloneName = customName;
            } else {
                cloneName = clone.getOwnerName();
            }
        }

        final String finalCloneName = cloneName;
        // The screen change is queued through mc.execute, and the parent is whatever screen is
        // open when the task runs.
        mc.execute(() -> {
            mc.method_1507(new TeamViewScreen(mc.field_1755, finalCloneName, team, entityId));
        });
    }
}
