// Stand-in for Jade's EntityAccessor: the entity the player is looking at.
package snownee.jade.api;

import net.minecraft.class_1297;

public class EntityAccessor {
    private final class_1297 entity;

    public EntityAccessor(class_1297 entity) {
        this.entity = entity;
    }

    public class_1297 getEntity() {
        return entity;
    }
}
