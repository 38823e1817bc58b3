/*
 * Opens, refreshes or closes the clone dialogue screen in response to packets, matched by entity
 * id. An open for the entity whose dialogue is already shown updates that screen in place instead
 * of replacing it. A close clears the screen only when the shown dialogue belongs to that entity,
 * so closes meant for other entities are ignored.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.network.CloseDialoguePacket;
import com.ralvivel.secretbasetrainer.network.OpenDialoguePacket;

import net.minecraft.class_310;

public final class DialogueScreenHandler {
    private DialogueScreenHandler() {
    }
    public static void openDialogue(OpenDialoguePacket packet) {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;

        if (mc.field_1755 instanceof BattleCloneDialogueRuntimeScreen runtimeScreen
            && runtimeScreen.isForEntity(packet.entityId())) {
            runtimeScreen.updateDialogue(packet);
            return;
        }
        mc.method_1507(new BattleCloneDialogueRuntimeScreen(packet));
    }

    public static void closeDialogue(CloseDialoguePacket packet) {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        if (mc.field_1755 instanceof BattleCloneDialogueRuntimeScreen runtimeScreen
                && runtimeScreen.isForEntity(packet.entityId())) {
            mc.method_1507(null);
        }
    }
}
