/*
 * Implements the common NetworkHelper calls on Fabric. Sending passes directly to
 * ClientPlayNetworking or ServerPlayNetworking. Registering a receiver binds the payload type and
 * codec for its direction, then installs a global receiver. That receiver runs the handler through
 * the server's or client's execute, passing an anonymous context that exposes the decoded payload
 * and, on the server, the sending player.
 */
package com.ralvivel.secretbasetrainer.platform.fabric;

import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Implementación Fabric del NetworkHelper.
 */
public class NetworkHelperImpl {

    public static void sendToServer(class_8710 payload) {
        ClientPlayNetworking.send(payload);
    }

    public static void sendToClient(class_3222 to, class_8710 payload) {
        ServerPlayNetworking.send(to, payload);
    }

    public static <T extends class_8710> void registerServerReceiver(
        class_8710.class_9154<T> type,
        class_9139<? super class_9129, T> codec,
        java.util.function.Consumer<NetworkHelper.ServerPayloadContext<T>> handler
    ) {
        // The codec goes under playC2S because payloads handled here travel from client to server.
        PayloadTypeRegistry.playC2S().register(type, codec);

        // The handler is not called inside the receiver callback itself; it is scheduled with
        // context.server().execute, and the context object is built inside that task.
        ServerPlayNetworking.registerGlobalReceiver(type, (payload, context) ->
            context.server().execute(() -> handler.accept(new NetworkHelper.ServerPayloadContext<T>() {
                @Override public T payload() { return payload; }
                @Override public class_3222 player() { return context.player(); }
            }))
        );
    }

    public static <T extends class_8710> void registerClientReceiver(
        class_8710.class_9154<T> type,
        class_9139<? super class_9129, T> codec,
        java.util.function.Consumer<NetworkHelper.ClientPayloadContext<T>> handler
    ) {
        PayloadTypeRegistry.playS2C().register(type, codec);

        // The client side is deferred the same way, through context.client().execute, and its
        // context carries only the payload.
        ClientPlayNetworking.registerGlobalReceiver(type, (payload, context) ->
            context.client().execute(() -> handler.accept(new NetworkHelper.ClientPayloadContext<T>() {
                @Override public T payload() { return payload; }
            }))
        );
    }
}
