// Stand-in for Minecraft's MinecraftServer: one overworld, the players, the command manager and the save folder.
package net.minecraft.server;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

public class MinecraftServer implements Executor {
    private final Path worldDirectory;
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final class_3218 overworld;

    public MinecraftServer(Path worldDirectory) {
        this.worldDirectory = worldDirectory;
        this.overworld = new class_3218(this, class_1937.field_25179);
    }

    /**
     * Lists only the overworld, whereas Minecraft's server also has the Nether and the End.
     */
    public Iterable<class_3218> method_3738() {
        return List.of(overworld);
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return overworld.method_27983().equals(key) ? overworld : null;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    /** The server console: permission level 4, at the world spawn. */
    public class_2168 method_3739() {
        return new class_2168(message -> System.out.println(message.getString()), new class_243(0, class_1937.GROUND_Y, 0),
                overworld, 4, "Server", null, this, false);
    }

    public Path method_27050(class_5218 savePath) {
        return worldDirectory.resolve(savePath.relativePath()).normalize();
    }

    /** Runs the task at once: this server has one thread. */
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
