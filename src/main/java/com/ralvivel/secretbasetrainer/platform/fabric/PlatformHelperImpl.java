/*
 * Answers loader queries through FabricLoader and registers entity types, items and menu types
 * under the cobblemon_secret_base_trainer namespace at the moment each register method is called.
 */
package com.ralvivel.secretbasetrainer.platform.fabric;

import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7923;

/**
 * Fabric implementation of the platform helper: loader queries and registry access.
 */
public class PlatformHelperImpl {

    public static String getPlatformName() {

        return "Fabric";
    }

    public static boolean isModLoaded(String modId) {

        return FabricLoader.getInstance().isModLoaded(modId);
    }

    public static boolean isDevelopmentEnvironment() {

        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }
    
    /**
     * The incoming supplier is called once, immediately, and its result is registered. The
     * returned supplier only hands back that registered instance, so later get() calls never
     * create a new one. The item and menu methods below follow the same pattern with their own
     * registries.
     */
    public static <T extends class_1297> Supplier<class_1299<T>> registerEntity(String id, Supplier<class_1299<T>> entityType) {
        var registered = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("cobblemon_secret_base_trainer", id),
            entityType.get()
        );
        return () -> registered;
    }
    
    public static Supplier<class_1792> registerItem(String id, Supplier<class_1792> item) {
        var registered = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("cobblemon_secret_base_trainer", id),
            item.get()
        );
        return () -> registered;
    }
    
    public static <T extends class_1703> Supplier<class_3917<T>> registerMenuType(String id, Supplier<class_3917<T>> menuType) {
        var registered = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("cobblemon_secret_base_trainer", id),
            menuType.get()
        );
        return () -> registered;
    }
}
