// Stand-in for Cobblemon's BattleEndHandler (a Kotlin object): handles BattleEndPacket on the client; mixins may inject at HEAD.
package com.cobblemon.mod.common.client.net.battle;

import com.cobblemon.mod.common.net.messages.client.battle.BattleEndPacket;
import net.minecraft.class_310;
import standin.MixinHooks;

public final class BattleEndHandler {
    public static final BattleEndHandler INSTANCE = new BattleEndHandler();

    private int handled;

    private BattleEndHandler() {
    }

    public void handle(BattleEndPacket packet, class_310 client) {
        if (MixinHooks.head(BattleEndHandler.class, "handle", packet, client).isCancelled()) {
            return;
        }
        // Cobblemon's battle GUI is not rebuilt: ending the client battle is only counted.
        handled++;
    }

    /** How many end packets were handled without a mixin cancelling them. */
    public int handled() {
        return handled;
    }
}
