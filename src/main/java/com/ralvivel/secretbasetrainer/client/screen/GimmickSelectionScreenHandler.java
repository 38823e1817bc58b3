/*
 * Keeps one pending request, which prepare stores as a parent config screen and an entity id, and
 * uses it up when a team-info response for that same id arrives. handleTeamInfo returns false and
 * leaves the request in place when nothing is pending or the id differs. On a match it clears the
 * static state before its other checks, so each request is consumed at most once, and it returns
 * true even when no screen is opened. A later prepare call overwrites an earlier one.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class GimmickSelectionScreenHandler {
    private static BattleCloneConfigScreen pendingParent;
    private static int pendingEntityId = -1;

    private GimmickSelectionScreenHandler() {
    }

    public static void prepare(BattleCloneConfigScreen parent, int entityId) {
        pendingParent = parent;
        pendingEntityId = entityId;
    }

    public static boolean handleTeamInfo(int entityId, List<TeamInfoPacket.PokemonSummary> team) {
        if (pendingParent == null || pendingEntityId != entityId) {
            return false;
        }

        class_310 minecraft = class_310.method_1551();
        BattleCloneConfigScreen parent = pendingParent;
        clear();
        if (minecraft == null) {
            return true;
        }

        // Only open the gimmick config screen if the user is still on the BattleCloneConfigScreen;
        // otherwise the response is discarded.
        if (minecraft.field_1755 != parent) {
            return true;
        }

        // The new screen is queued through execute, and the slot and restriction settings are read
        // from parent when that task runs.
        minecraft.execute(() -> minecraft.method_1507(new BattleCloneGimmickConfigScreen(
            parent,
            team,
            parent.getAllowedTeraSlots(),
            parent.getAllowedDynamaxSlots(),
            parent.isTeraSlotRestrictionEnabled(),
            parent.isDynamaxSlotRestrictionEnabled()
        )));
        return true;
    }

    private static void clear() {
        pendingParent = null;
        pendingEntityId = -1;
    }
}
