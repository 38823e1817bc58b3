// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the client's player list, by UUID.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final Map<UUID, class_640> players = new LinkedHashMap<>();

    public class_634() {
    }

    public class_640 method_2871(UUID id) {
        return players.get(id);
    }

    /** Lists a player (as the server's player-list packet does when one joins). */
    public class_640 addPlayer(GameProfile profile) {
        class_640 entry = new class_640(profile);
        players.put(profile.getId(), entry);
        return entry;
    }

}
