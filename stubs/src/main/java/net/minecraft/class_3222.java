// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a joined player, with the messages it receives kept.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public class_3244 field_13987;
    private final List<class_2561> receivedMessages = new ArrayList<>();
    private int permissionLevel;
    /** Told of each menu opened for this player (the host hands it on to the client). */
    private Consumer<class_1703> screenHandlerOpened = handler -> { };

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
        this.field_13987 = new class_3244(this);
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    @Override
    public boolean method_5687(int level) {
        // Compares with a level the host sets, where the real player asks the server for its
        // permission level.
        return permissionLevel >= level;
    }

    @Override
    public void method_43496(class_2561 message) {
        // Only recorded here; the real player sends messages over its connection.
        receivedMessages.add(message);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        receivedMessages.add(message);
    }

    /** Every chat and overlay message this player was sent, oldest first. */
    public List<class_2561> getReceivedMessages() {
        return Collections.unmodifiableList(receivedMessages);
    }

    public class_2168 method_5671() {
        return new class_2168(this, method_19538(), method_51469(), permissionLevel, method_5477().getString(), this, field_13995, false);
    }

    public void setScreenHandlerListener(Consumer<class_1703> listener) {
        this.screenHandlerOpened = listener;
    }

    @Override
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) {
            return OptionalInt.empty();
        }
        if (field_7512 != field_7498) {
            method_7346();
        }
        screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(screenHandlerSyncId, method_31548(), this);
        if (handler == null) {
            return OptionalInt.empty();
        }
        field_7512 = handler;
        // Hands the menu to the listener instead of sending the open-screen packet the real player
        // sends.
        screenHandlerOpened.accept(handler);
        return OptionalInt.of(screenHandlerSyncId);
    }
}
