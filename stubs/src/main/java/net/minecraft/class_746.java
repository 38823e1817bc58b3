// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the local player, backed by its server player.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_746 extends class_1657 {
    private final class_3222 serverPlayer;
    private final List<class_2561> chatMessages = new ArrayList<>();

    public class_746(class_638 world, class_3222 serverPlayer) {
        super(world, serverPlayer.method_7334());
        this.serverPlayer = serverPlayer;
    }

    @Override
    public boolean method_5687(int level) {
        return serverPlayer.method_5687(level);
    }

    /** A message shown only on this client (chat or action bar): kept in order. */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        // Overlay is ignored: action-bar and chat messages share one list.
        chatMessages.add(message);
    }

    @Override
    public class_1661 method_31548() {
        return serverPlayer.method_31548();
    }

    /** Closing a menu on the client closes it on the server too. */
    @Override
    public void method_7346() {
        serverPlayer.method_7346();
    }
}
