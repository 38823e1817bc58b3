// Stand-in for Cobblemon's BattleEndHandler (a Kotlin object): handles BattleEndPacket on the client; mixins may inject at HEAD.
package com.cobblemon.mod.common.client.net.battle;

import com.cobblemon.mod.common.net.messages.client.battle.BattleEndPacket;
import net.minecraft.class_310;
import standin.MixinHooks;

public final class BattleEndHandler {
    public static final BattleEndHandler INSTANCE = new BattleEndHandler();

    private BattleEndHandler() {
    }

    public void handle(BattleEndPacket packet, class_310 client) {
        // Only the mixins run: Cobblemon's battle GUI, which the rest would close, is not rebuilt.
        MixinHooks.head(BattleEndHandler.class, "handle", packet, client);
    }

}
