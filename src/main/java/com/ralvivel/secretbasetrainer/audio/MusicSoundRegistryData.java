package com.ralvivel.secretbasetrainer.audio;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collection;

/**
 * Builds the sounds.json of the music resource pack.
 */
public final class MusicSoundRegistryData {

    private MusicSoundRegistryData() {
    }

    /**
     * One sound event per path, keyed by that path, whose one sound is "namespace:path".
     */
    public static String buildJsonFromSoundPaths(String namespace, Collection<String> soundPaths, boolean stream) {
        JsonObject root = new JsonObject();
        for (String soundPath : soundPaths) {
            JsonObject sound = new JsonObject();
            sound.addProperty("name", namespace + ":" + soundPath);
            // Every sound gets the same stream flag.
            sound.addProperty("stream", stream);
            JsonArray sounds = new JsonArray();
            sounds.add(sound);
            JsonObject event = new JsonObject();
            event.add("sounds", sounds);
            // A repeated path replaces the earlier event under that key, so the paths must already
            // be distinct.
            root.add(soundPath, event);
        }
        // An empty collection gives "{}".
        return new GsonBuilder().setPrettyPrinting().create().toJson(root);
    }
}
