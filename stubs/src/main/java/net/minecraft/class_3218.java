// Stand-in for Minecraft's ServerWorld (intermediary class_3218): the server's world, its entities, ticking and saved data.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStateManager;

    public class_3218(MinecraftServer server, class_5321<class_1937> registryKey) {
        super(registryKey, false);
        this.server = server;
        this.persistentStateManager = new class_26(server.method_27050(class_5218.field_24188).resolve("data"), method_30349());
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public class_1297 method_14190(UUID uuid) {
        return entityByUuid(uuid);
    }

    public <T extends class_1297> List<? extends T> method_18198(class_5575<class_1297, T> filter, Predicate<? super T> predicate) {
        List<T> matches = new ArrayList<>();
        for (class_1297 entity : getEntities()) {
            T cast = filter.method_31796(entity);
            if (cast != null && predicate.test(cast)) {
                matches.add(cast);
            }
        }
        return matches;
    }

    public Iterable<class_1297> method_27909() {
        return getEntities();
    }

    @Override
    public List<class_3222> method_18456() {
        return getEntities().stream().filter(e -> e instanceof class_3222).map(e -> (class_3222) e).toList();
    }

    public class_26 method_17983() {
        return persistentStateManager;
    }

    /** One game tick: the time advances and every entity present ticks. */
    public void tick() {
        // Only the time and the entities advance here; the real ServerWorld.tick takes a
        // BooleanSupplier and also runs weather, chunks and block ticks.
        time++;
        for (class_1297 entity : getEntities()) {
            if (!entity.method_31481()) {
                entity.method_5773();
            }
        }
    }
}
