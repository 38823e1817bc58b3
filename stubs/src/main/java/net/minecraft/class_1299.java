// Stand-in for Minecraft's EntityType (intermediary class_1299): factory, group and size of an entity kind.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1642> field_6051 =
            new class_1299<>(class_1642::new, class_1311.field_17715, class_4048.method_18384(0.6F, 1.95F));
    public static final class_1299<class_1657> field_6097 =
            new class_1299<>((type, world) -> null, class_1311.field_17715, class_4048.method_18384(0.6F, 1.8F));
    public static final class_1299<class_1542> field_6052 =
            new class_1299<>((type, world) -> new class_1542(world, 0, 0, 0, class_1799.field_8037), class_1311.field_17715, class_4048.method_18384(0.25F, 0.25F));

    private final class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final class_4048 dimensions;

    public class_1299(class_4049<T> factory, class_1311 spawnGroup, class_4048 dimensions) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.dimensions = dimensions;
    }

    /** Creates a new entity of this type in the world, not yet spawned. */
    public T method_5883(class_1937 world) {
        // The factory runs unconditionally, without the check that Minecraft's EntityType.create
        // makes against the world's enabled features before creating an entity.
        return factory.create(this, world);
    }

    public class_4048 method_18386() {
        return dimensions;
    }

    public String method_5882() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return id == null ? "entity.unregistered" : "entity." + id.method_12836() + "." + id.method_12832();
    }

    public class_2561 method_5897() {
        return class_2561.method_43471(method_5882());
    }

    /** EntityType$EntityFactory. */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
