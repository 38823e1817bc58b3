// Stand-in for Minecraft's DirectoryResourcePack (intermediary class_3259): a pack read from a folder.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class class_3259 implements class_3262 {
    private final class_9224 info;
    private final Path root;

    public class_3259(class_9224 info, Path root) {
        this.info = info;
        this.root = root;
    }

    @Override
    public class_9224 info() {
        return info;
    }

    @Override
    public InputStream open(String path) throws IOException {
        Path file = root.resolve(path).normalize();
        return file.startsWith(root.normalize()) && Files.isRegularFile(file) ? Files.newInputStream(file) : null;
    }
}
