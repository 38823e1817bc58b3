/*
 * Checks the server configuration screen opened from the mod menu. Its buttons are pressed by
 * regex over their labels, and the JSON file written on each change is read back. The client's
 * changes must be saved. The same update packet sent by a level-0 guest must leave the file
 * unchanged, while the client's own packet is applied.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.network.UpdateServerConfigPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import org.junit.jupiter.api.Test;
import standin.Host;

class ServerConfigScreenTest {

    /**
     * Each call to saved() reads this file again, so every assertion sees what was last written.
     */
    private static final Path FILE = Path.of("config", "cobblemon_secret_base_trainer-server.json");

    /** Presses the n-th button (from 0) whose text matches the pattern. */
    private static void press(class_437 screen, String pattern, int n) {
        // The pattern must match the whole label, not a part of it. Unlike Ui.press, this helper
        // does not check that the button is active, and it fails through orElseThrow when fewer
        // than n+1 buttons match.
        screen.method_25396().stream().filter(w -> w instanceof class_4264 b && b.method_25369().getString().matches(pattern))
            .map(w -> (class_4264) w).skip(n).findFirst().orElseThrow().method_25306();
    }

    private static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
    }

    @Test
    void theModMenuScreenChangesTheServerConfigAndOnlyAnOperatorsChangeIsApplied() throws Exception {
        Host host = TestWorld.fresh();
        host.join("Admin", 2);
        class_3222 guest = host.join("Guest", 0);

        Host.openModConfigScreen();
        class_437 screen = class_310.method_1551().field_1755;
        assertInstanceOf(ServerConfigScreen.class, screen);
        // The XP button and the first arrow pair adjust the XP multiplier, which ends up saved as
        // 0.8.
        press(screen, "Clone Battle XP: .*", 0);
        press(screen, "◀", 0);
        press(screen, "◀", 0);
        // The seconds button and then the second right arrow leave the stuck-battle timeout saved
        // as 95.
        press(screen, "\\d+s", 0);
        press(screen, "▶", 1);
        // Pressing the button labelled ON turns the admins-can-edit flag off.
        press(screen, "Admins Can Edit Other Clones: ON", 0);

        assertEquals(0.8, saved().get("cloneBattleXpMultiplier").getAsDouble(), 1e-9);
        assertEquals(95, saved().get("stuckBattleTimeoutSeconds").getAsInt());
        assertFalse(saved().get("adminsCanEditOtherClones").getAsBoolean());

        // The guest has level 0, so the timeout of 600 in this packet is refused and 95 stays.
        TestWorld.sendAs(host, guest, new UpdateServerConfigPacket(0.0, false, 600, true));
        assertEquals(95, saved().get("stuckBattleTimeoutSeconds").getAsInt());

        // The packet from the client is applied in full, changing all three checked values.
        NetworkHelper.sendToServer(new UpdateServerConfigPacket(1.0, true, 90, true));
        assertEquals(1.0, saved().get("cloneBattleXpMultiplier").getAsDouble(), 1e-9);
        assertEquals(90, saved().get("stuckBattleTimeoutSeconds").getAsInt());
        assertTrue(saved().get("adminsCanEditOtherClones").getAsBoolean());
    }
}
