package com.ralvivel.secretbasetrainer.client.audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client-side cache for the music list sent by the server.
 */
public final class ClientMusicListCache {
    /**
     * Shared across threads; every access goes through the synchronized methods.
     */
    private static final List<String> SERVER_MUSIC = new ArrayList<>();
    private static boolean loaded = false;

    private ClientMusicListCache() {}

    /**
     * Called when the server sends its music list.
     */
    public static synchronized void updateFromServer(List<String> fileNames) {
        SERVER_MUSIC.clear();
        if (fileNames != null) {
            SERVER_MUSIC.addAll(fileNames);
        }
        loaded = true;
    }

    /**
     * Returns the server-provided music list.
     * Returns an empty list if no data was received.
     */
    public static synchronized List<String> getServerMusic() {
        // Returns a snapshot copy, so later server updates do not change a list a caller already
        // holds.
        return Collections.unmodifiableList(new ArrayList<>(SERVER_MUSIC));
    }

    /**
     * Returns true if a non-empty music list was received from the server.
     */
    public static synchronized boolean hasServerList() {
        // False both before any list arrives and after an empty list arrives; use isLoaded to tell
        // these apart.
        return loaded && !SERVER_MUSIC.isEmpty();
    }

    /**
     * Returns true if a server list has been received (even if empty).
     */
    public static synchronized boolean isLoaded() {
        return loaded;
    }

    /**
     * Clears the cached data.
     */
    public static synchronized void clear() {
        SERVER_MUSIC.clear();
        loaded = false;
    }
}
