package com.ralvivel.secretbasetrainer.platform;

import dev.architectury.injectables.annotations.ExpectPlatform;

import java.util.function.Consumer;

import net.minecraft.class_3222;
import net.minecraft.class_8710;

/**
 * Abstracción de red: loader-agnostic en el common, el backend real
 * vive en el package de cada loader.
 */
public class NetworkHelper {

    /**
     * Architectury swaps this body for the loader's NetworkHelperImpl at build time, so the
     * AssertionError only fires if that wiring is missing.
     */
    @ExpectPlatform
    public static void sendToServer(class_8710 payload) {
        throw new AssertionError();
    }

    /**
     * Replaced per loader like sendToServer; the throw marks a body that must never run.
     */
    @ExpectPlatform
    public static void sendToClient(class_3222 to, class_8710 payload) {
        throw new AssertionError();
    }

    /**
     * The Fabric implementation also takes a codec argument, so this common signature must match
     * whatever the loader side expects.
     */
    @ExpectPlatform
    public static <T extends class_8710> void registerServerReceiver(
        class_8710.class_9154<T> type,
        Consumer<ServerPayloadContext<T>> handler
    ) {
        throw new AssertionError();
    }

    @ExpectPlatform
    public static <T extends class_8710> void registerClientReceiver(
        class_8710.class_9154<T> type,
        Consumer<ClientPayloadContext<T>> handler
    ) {
        throw new AssertionError();
    }

    /** Contexto de recepción en servidor. */
    public interface ServerPayloadContext<T extends class_8710> {
        T payload();
        /**
         * Sender of the payload, for permission or progress checks.
         */
        class_3222 player();
    }

    /** Contexto de recepción en cliente. */
    public interface ClientPayloadContext<T extends class_8710> {
        T payload();
    }
}
