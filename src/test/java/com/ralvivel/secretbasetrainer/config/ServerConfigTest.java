/*
 * Checks the server config's save and load cycle in a temporary directory. A first load writes a
 * default file. Saved values are read back, with the timeout clamped. A hand-written partial file
 * then loads with out-of-range values clamped and missing fields left at their defaults.
 * ServerConfig.get() hands out one shared instance, so the test reloads the host's own config at
 * the end.
 */
package com.ralvivel.secretbasetrainer.config;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class ServerConfigTest {

    @Test
    void defaultsAreWrittenThenSavedValuesLoadBackClamped(@TempDir Path dir) throws Exception {
        ServerConfig.load(dir);
        Path file = dir.resolve("cobblemon_secret_base_trainer-server.json");
        assertTrue(Files.exists(file));
        ServerConfig config = ServerConfig.get();
        assertEquals(1.0, config.getCloneBattleXpMultiplier());
        assertEquals(90, config.getStuckBattleTimeoutSeconds());
        assertTrue(config.isStuckBattleTimeoutEnabled());
        assertTrue(config.canAdminsEditOtherClones());

        config.setCloneBattleXpMultiplier(0.25);
        config.setStuckBattleTimeoutSeconds(5);
        config.setAdminsCanEditOtherClones(false);
        ServerConfig.save(dir);
        ServerConfig.load(dir);
        assertEquals(0.25, ServerConfig.get().getCloneBattleXpMultiplier());
        // 5 was set and saved, but 10 comes back, so a floor of 10 applies between the setter and
        // the reload.
        assertEquals(10, ServerConfig.get().getStuckBattleTimeoutSeconds());
        assertFalse(ServerConfig.get().canAdminsEditOtherClones());

        Files.writeString(file, "{\"cloneBattleXpMultiplier\": 1.5, \"forcedBattleLevel\": 300}");
        ServerConfig.load(dir);
        // 1.5 is held to a ceiling of 1.0, and the forced level of 300 to 100.
        assertEquals(1.0, ServerConfig.get().getCloneBattleXpMultiplier());
        assertEquals(100, ServerConfig.get().getForcedBattleLevel());
        // The file written here omits the admin flag, so the false saved earlier is not kept.
        assertTrue(ServerConfig.get().canAdminsEditOtherClones(), "absent fields keep their defaults");
        ServerConfig.load(Path.of("config")); // the host's own config again, for the tests that run after this one
    }
}
