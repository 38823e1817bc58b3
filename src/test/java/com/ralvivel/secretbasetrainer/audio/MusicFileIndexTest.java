/*
 * Checks MusicFileIndex against a temporary folder: which files are indexed, how their sound paths
 * are built and made unique, and that a rebuild reflects deletions. It also checks the sounds.json
 * text built by MusicSoundRegistryData.
 */
package com.ralvivel.secretbasetrainer.audio;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MusicFileIndexTest {

    @Test
    void indexesOggFilesWithDistinctIdentifierSafeSoundPaths(@TempDir Path dir) throws Exception {
        // Of these five files and a directory named folder.ogg, only the three .ogg files (matched
        // in any case) are expected to be indexed.
        for (String name : List.of("Battle Theme.ogg", "battle_theme.ogg", "LOUD.OGG", "notes.txt", "noext")) {
            Files.write(dir.resolve(name), new byte[]{1});
        }
        Files.createDirectory(dir.resolve("folder.ogg"));
        MusicFileIndex index = new MusicFileIndex(dir);
        index.rebuild();

        assertEquals(3, index.getEntries().size());
        assertFalse(index.contains("notes.txt"));
        assertEquals("ogg", index.get("LOUD.OGG").extension());
        assertEquals("music/loud", index.get("LOUD.OGG").soundPath());
        assertEquals("LOUD.OGG", index.getCaseInsensitive("loud.ogg").fileName());

        // buildSoundPath turns both "Battle Theme.ogg" and "battle_theme.ogg" into
        // music/battle_theme, because the space becomes '_'. One of them must keep that path and
        // the other must get a different one; the test does not fix which.
        String plain = index.get("Battle Theme.ogg").soundPath();
        String other = index.get("battle_theme.ogg").soundPath();
        assertNotEquals(plain, other, "colliding names get different paths");
        assertTrue(List.of(plain, other).contains("music/battle_theme"));
        for (MusicFileIndex.Entry entry : index.getEntries().values()) {
            assertTrue(entry.soundPath().matches("music/[a-z0-9/._-]+"), entry.soundPath());
        }
        assertEquals(3, new HashSet<>(index.getEntries().values().stream().map(MusicFileIndex.Entry::soundPath).toList()).size());

        // A rebuild after a file is deleted must drop its entry rather than keep the old one.
        Files.delete(dir.resolve("LOUD.OGG"));
        index.rebuild();
        assertNull(index.get("LOUD.OGG"));
    }

    @Test
    void soundsJsonNamesOneStreamedSoundPerPath() {
        JsonObject json = JsonParser.parseString(
                MusicSoundRegistryData.buildJsonFromSoundPaths("ns", List.of("music/a", "music/b"), true)).getAsJsonObject();
        assertEquals(2, json.size());
        JsonObject sound = json.getAsJsonObject("music/a").getAsJsonArray("sounds").get(0).getAsJsonObject();
        assertEquals("ns:music/a", sound.get("name").getAsString());
        assertTrue(sound.get("stream").getAsBoolean());
        // An empty collection gives an empty JSON object, printed as {}.
        assertEquals("{}", MusicSoundRegistryData.buildJsonFromSoundPaths("ns", List.of(), true));
    }
}
