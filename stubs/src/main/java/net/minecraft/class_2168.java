// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): who runs a command, where, at which permission level.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.function.Supplier;

public class class_2168 {
    private final class_2165 output;
    private final class_243 position;
    private final class_3218 world;
    private final int level;
    private final String name;
    private final class_1297 entity;
    private final MinecraftServer server;
    private final boolean silent;

    public class_2168(class_2165 output, class_243 position, class_3218 world, int level, String name,
                      class_1297 entity, MinecraftServer server, boolean silent) {
        this.output = output;
        this.position = position;
        this.world = world;
        this.level = level;
        this.name = name;
        this.entity = entity;
        this.server = server;
        this.silent = silent;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public class_2168 method_9206(int level) {
        return new class_2168(output, position, world, level, name, entity, server, silent);
    }

    public class_2168 method_9208(class_243 position) {
        return new class_2168(output, position, world, level, name, entity, server, silent);
    }

    public class_2168 method_9217() {
        return new class_2168(output, position, world, level, name, entity, server, true);
    }

    public class_2168 method_9232(class_1297 entity) {
        return new class_2168(output, position, world, level, entity.method_5477().getString(), entity, server, silent);
    }

    /**
     * This stub ignores broadcastToOps; Minecraft also sends the feedback to operators when the
     * flag is true.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (!silent) {
            output.method_43496(feedback.get());
        }
    }

    public void method_9213(class_2561 message) {
        if (!silent) {
            output.method_43496(message.method_27661().method_27692(class_124.field_1061));
        }
    }
}
