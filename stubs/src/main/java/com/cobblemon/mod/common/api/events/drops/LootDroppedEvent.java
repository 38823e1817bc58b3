// Stand-in for Cobblemon's LootDroppedEvent (cancelable): loot about to drop from an entity.
package com.cobblemon.mod.common.api.events.drops;

import com.cobblemon.mod.common.api.events.Cancelable;
import net.minecraft.class_1309;

public final class LootDroppedEvent extends Cancelable {
    private final class_1309 entity;

    public LootDroppedEvent(class_1309 entity) {
        this.entity = entity;
    }

    public class_1309 getEntity() {
        return entity;
    }
}
