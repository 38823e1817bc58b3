/*
 * Opens the configuration screen for the clone whose id arrives in the packet, looking the entity
 * up in the client level. It does nothing when there is no level or when that id does not resolve
 * to a BattleCloneEntity.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.OpenCloneConfigPacket;

import net.minecraft.class_1297;
import net.minecraft.class_310;

public final class BattleCloneConfigScreenHandler {

    private BattleCloneConfigScreenHandler() {}

    public static void openConfigScreen(OpenCloneConfigPacket packet) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null) {
            return;
        }
        class_1297 entity = mc.field_1687.method_8469(packet.entityId());
        if (entity instanceof BattleCloneEntity battleClone) {
            mc.method_1507(new BattleCloneConfigScreen(battleClone));
        }
    }
}
