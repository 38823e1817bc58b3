// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): profile, inventory, messages and open menus.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    public final class_1723 field_7498;
    public class_1703 field_7512;
    protected int screenHandlerSyncId;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        method_5826(profile.getId());
        this.field_7498 = new class_1723(inventory);
        this.field_7512 = field_7498;
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_7391() : inventory.offHand();
    }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            inventory.method_5447(inventory.field_7545, stack);
        } else {
            inventory.method_5447(class_1661.OFF_HAND_SLOT, stack);
        }
    }

    public void method_7353(class_2561 message, boolean overlay) {
    }

    /** Throws the stack into the world at the player's feet. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960() || method_37908() == null) {
            return null;
        }
        // The item appears at the player's feet and does not move; Minecraft throws a dropped
        // stack from just below eye level with some velocity.
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23318(), method_23321(), stack.method_7972());
        method_37908().method_8649(item);
        return item;
    }

    public OptionalInt method_17355(class_3908 factory) {
        return OptionalInt.empty();
    }

    public void method_7346() {
        field_7512.method_7595(this);
        field_7512 = field_7498;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }
}
