package com.ralvivel.secretbasetrainer.platform;

import com.ralvivel.secretbasetrainer.platform.fabric.PlatformHelperImpl;

import dev.architectury.injectables.annotations.ExpectPlatform;

import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_3917;

/**
 * Abstracción específica para ModLoader. Provee una API independiente del loader
 * y es usada en código común.
 */
// @formatter:off
public class PlatformHelper {

    /**
     * Obtiene el nombre del loader
     *
     * @return El nombre del loader.
     */
    @ExpectPlatform
    public static String getPlatformName() {
        // Architectury replaces this body with the loader implementation; the direct call only
        // ties it to the Fabric class at compile time.
        return PlatformHelperImpl.getPlatformName();
    }

    /**
     * Comprueba si un mod está cargado.
     *
     * @param modId El id del mod a comprobar.
     * @return {@code true} si se encuentra el mod
     */
    @ExpectPlatform
    public static boolean isModLoaded(String modId) {
        // Delegates to the loader's mod list; the id must match the loader's registered mod id
        // exactly.
        return PlatformHelperImpl.isModLoaded(modId);
    }

    /**
     * Verifica si se ejecuta en un ambiente de desarrollo
     *
     * @return {@code true} si se ejecuta en un ambiente de desarrollo
     */
    @ExpectPlatform
    public static boolean isDevelopmentEnvironment() {
        // Useful for gating debug-only behaviour; the answer comes from the loader.
        return PlatformHelperImpl.isDevelopmentEnvironment();
    }

    // =========================================================================
    //  Registro de contenido
    // =========================================================================


    /**
     * Registro loader-agnostic de un {@code EntityType}.
     *
     * @param name      nombre del registro
     * @param typeSupplier proveedor lazy del {@code EntityType}
     * @return el proveedor del tipo registrado
     */
    @ExpectPlatform
    public static <T extends class_1297> Supplier<class_1299<T>> registerEntity(
        String name,
        Supplier<class_1299<T>> typeSupplier
    ) {
        // The supplier is passed on unevaluated so the loader decides when the EntityType is
        // built; callers should read the returned supplier rather than build their own instance.
        return PlatformHelperImpl.registerEntity(name, typeSupplier);
    }

    /**
     * Registro loader-agnostic de un {@code Item}.
     *
     * @param name     nombre del registro
     * @param itemSupplier factoría lazy del {@code Item}
     * @return el proveedor del item registrado
     */
    @ExpectPlatform
    public static Supplier<class_1792> registerItem(String name, Supplier<class_1792> itemSupplier) {
        // Callers keep the returned supplier and call get only after registration has happened,
        // since the item instance belongs to the registry.
        return PlatformHelperImpl.registerItem(name, itemSupplier);
    }

    /**
     * Registro loader-agnostic de un {@code MenuType}.
     */
    @ExpectPlatform
    public static <T extends class_1703> Supplier<class_3917<T>> registerMenuType(
        String name,
        Supplier<class_3917<T>> menuTypeSupplier
    ) {
        // Same delegation as the other register methods; menu types are loader-registered content
        // and must not be created twice under one name.
        return PlatformHelperImpl.registerMenuType(name, menuTypeSupplier);
    }
}
// @formatter:on
