// Stand-in for Minecraft's PersistentStateManager (intermediary class_26): loads and saves world data files as SNBT.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private final Path directory;
    private final class_7225.class_7874 registries;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory, class_7225.class_7874 registries) {
        this.directory = directory;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            state = readFromFile(type, id);
            loaded.put(id, state);
        }
        return (T) state;
    }

    private <T extends class_18> T readFromFile(class_18.class_8645<T> type, String id) {
        // Reads plain SNBT text from id.snbt; Minecraft keeps compressed binary NBT in id.dat.
        Path file = directory.resolve(id + ".snbt");
        if (!Files.isRegularFile(file)) {
            return type.constructor().get();
        }
        try {
            class_2487 root = class_2522.method_10718(Files.readString(file, StandardCharsets.UTF_8));
            return type.deserializer().apply(root.method_10562("data"), registries);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (CommandSyntaxException e) {
            // Throws on a bad file; Minecraft logs the error and starts from a fresh state.
            throw new IllegalStateException("Bad data file " + file, e);
        }
    }

    /** Writes every dirty state to its file. */
    public void method_125() {
        loaded.forEach((id, state) -> {
            if (!state.method_79()) {
                return;
            }
            class_2487 root = new class_2487();
            root.method_10566("data", state.method_75(new class_2487(), registries));
            try {
                Files.createDirectories(directory);
                Files.writeString(directory.resolve(id + ".snbt"), root.asSnbt(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            state.method_78(false);
        });
    }
}
