// Stand-in for Minecraft's World (intermediary class_1937): a flat world (solid below y=0, air above) holding entities.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 =
            class_5321.method_29179(class_2960.method_60656("dimension"), class_2960.method_60656("overworld"));
    /** The top of the ground: blocks below this height are stone. */
    public static final int GROUND_Y = 0;

    public final boolean field_9236;
    private final class_5321<class_1937> registryKey;
    private final Map<Integer, class_1297> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, class_1297> entitiesByUuid = new HashMap<>();
    private final Map<Long, class_2818> chunks = new HashMap<>();
    protected long time;

    protected class_1937(class_5321<class_1937> registryKey, boolean isClient) {
        this.registryKey = registryKey;
        this.field_9236 = isClient;
    }

    public boolean method_8608() {
        return field_9236;
    }

    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    public abstract MinecraftServer method_8503();

    public class_5455 method_30349() {
        return class_5455.EMPTY;
    }

    public long method_8510() {
        return time;
    }

    public class_1297 method_8469(int id) {
        return entitiesById.get(id);
    }

    /** Adds the entity unless one with its UUID is already here. */
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entitiesByUuid.containsKey(entity.method_5667())) {
            return false;
        }
        entity.setWorld(this);
        entitiesById.put(entity.method_5628(), entity);
        entitiesByUuid.put(entity.method_5667(), entity);
        return true;
    }

    void removeEntity(class_1297 entity) {
        entitiesById.remove(entity.method_5628());
        entitiesByUuid.remove(entity.method_5667(), entity);
    }

    protected class_1297 entityByUuid(UUID uuid) {
        return entitiesByUuid.get(uuid);
    }

    /** The entities in this world, in the order they joined. */
    public List<class_1297> getEntities() {
        return new ArrayList<>(entitiesById.values());
    }

    public List<? extends class_1657> method_18456() {
        return entitiesById.values().stream().filter(e -> e instanceof class_1657).map(e -> (class_1657) e).toList();
    }

    public class_2680 method_8320(class_2338 pos) {
        return (pos.method_10264() < GROUND_Y ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }

    public class_2818 method_8500(class_2338 pos) {
        long key = ((long) (pos.method_10263() >> 4) << 32) | ((pos.method_10260() >> 4) & 0xFFFFFFFFL);
        return chunks.computeIfAbsent(key, k -> new class_2818());
    }

    /** Nothing collides above the ground. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        // This stub checks only the bottom of the box against the ground height; Minecraft also
        // tests block shapes and entities inside the box.
        return box.minY() >= GROUND_Y;
    }

    /** Follows the segment and hits the ground where it goes below y=0; else a miss at the end. */
    public class_3965 method_17742(class_3959 context) {
        class_243 start = context.method_17750();
        class_243 end = context.method_17747();
        if (start.field_1351 < GROUND_Y) {
            return new class_3965(start, class_2338.method_49637(start.field_1352, start.field_1351, start.field_1350), false);
        }
        if (end.field_1351 >= GROUND_Y) {
            return new class_3965(end, class_2338.method_49637(end.field_1352, end.field_1351, end.field_1350), true);
        }
        double t = (start.field_1351 - GROUND_Y) / (start.field_1351 - end.field_1351);
        class_243 hit = start.method_1019(end.method_1020(start).method_1021(t));
        return new class_3965(hit, class_2338.method_49637(hit.field_1352, GROUND_Y - 1, hit.field_1350), false);
    }
}
