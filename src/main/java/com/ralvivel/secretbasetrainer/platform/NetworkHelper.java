package com.ralvivel.secretbasetrainer.platform;

import com.ralvivel.secretbasetrainer.platform.fabric.NetworkHelperImpl;

import dev.architectury.injectables.annotations.ExpectPlatform;

import java.util.function.Consumer;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Abstracción de red: loader-agnostic en el common, el backend real
 * vive en el package de cada loader.
 */
public class NetworkHelper {

    /**
     * Delegates to the loader's NetworkHelperImpl, as PlatformHelper does.
     */
    @ExpectPlatform
    public static void sendToServer(class_8710 payload) {
        NetworkHelperImpl.sendToServer(payload);
    }

    @ExpectPlatform
    public static void sendToClient(class_3222 to, class_8710 payload) {
        NetworkHelperImpl.sendToClient(to, payload);
    }

    /**
     * Takes the codec the loader registers the payload type with.
     */
    @ExpectPlatform
    public static <T extends class_8710> void registerServerReceiver(
        class_8710.class_9154<T> type,
        class_9139<? super class_9129, T> codec,
        Consumer<ServerPayloadContext<T>> handler
    ) {
        NetworkHelperImpl.registerServerReceiver(type, codec, handler);
    }

    @ExpectPlatform
    public static <T extends class_8710> void registerClientReceiver(
        class_8710.class_9154<T> type,
        class_9139<? super class_9129, T> codec,
        Consumer<ClientPayloadContext<T>> handler
    ) {
        NetworkHelperImpl.registerClientReceiver(type, codec, handler);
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
