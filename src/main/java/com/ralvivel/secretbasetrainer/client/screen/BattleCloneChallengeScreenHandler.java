/*
 * Routes the server's open and close packets to the client's current screen. Opening updates an
 * already shown challenge screen for the same entity in place; otherwise it replaces whatever
 * screen is showing with a new one. Closing clears the screen only when the challenge screen for
 * that entity is the one showing.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.network.CloseCloneBattleScreenPacket;
import com.ralvivel.secretbasetrainer.network.OpenCloneBattleScreenPacket;

import net.minecraft.class_310;

public final class BattleCloneChallengeScreenHandler {

    private BattleCloneChallengeScreenHandler() {}

    public static void openBattleScreen(OpenCloneBattleScreenPacket packet) {
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return;
        }
        // Updating in place keeps the existing screen object rather than constructing and setting
        // a new one.
        if (mc.field_1755 instanceof BattleCloneChallengeScreen challengeScreen
            && challengeScreen.isForEntity(packet.entityId())) {
            challengeScreen.updateState(packet);
            return;
        }
        mc.method_1507(new BattleCloneChallengeScreen(packet));
    }

    public static void closeBattleScreen(CloseCloneBattleScreenPacket packet) {
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return;
        }
        // The entity check stops a close meant for another clone from dismissing an unrelated or
        // newer screen.
        if (mc.field_1755 instanceof BattleCloneChallengeScreen challengeScreen
            && challengeScreen.isForEntity(packet.entityId())) {
            mc.method_1507(null);
        }
    }
}
