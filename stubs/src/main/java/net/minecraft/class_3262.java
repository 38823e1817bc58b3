// Stand-in for Minecraft's ResourcePack (intermediary class_3262): an opened pack whose files can be read.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public interface class_3262 extends AutoCloseable {
    class_9224 info();

    /** Opens a file by its path inside the pack ("pack.mcmeta", "assets/ns/sounds.json"), or null when absent. */
    InputStream open(String path) throws IOException;

    @Override
    default void close() {
    }
}
