// Stand-in for Minecraft's Registries (intermediary class_7923): the registries this mod adds to, with the vanilla entries the stand-ins use.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>(class_2960.method_60656("entity_type"));
    public static final class_7922<class_1792> field_41178 = new class_7922<>(class_2960.method_60656("item"));
    public static final class_2378<class_3917<?>> field_41187 = new class_2378<>(class_2960.method_60656("menu"));

    static {
        // Only these six vanilla entries are registered here, whereas Minecraft's registries hold
        // every vanilla entity type and item.
        class_2378.method_10230(field_41177, class_2960.method_60656("zombie"), class_1299.field_6051);
        class_2378.method_10230(field_41177, class_2960.method_60656("player"), class_1299.field_6097);
        class_2378.method_10230(field_41177, class_2960.method_60656("item"), class_1299.field_6052);
        class_2378.method_10230(field_41178, class_2960.method_60656("air"), class_1802.field_8162);
        class_2378.method_10230(field_41178, class_2960.method_60656("diamond"), class_1802.field_8477);
        class_2378.method_10230(field_41178, class_2960.method_60656("gold_ingot"), class_1802.field_8695);
    }

    private class_7923() {
    }
}
