/*
 * Fabric backend for the common networking calls. Sends pass straight to Fabric's play networking.
 * Each receiver registration first binds the payload type to its codec for one direction, then
 * attaches a global receiver that hands the caller's handler a small context object through the
 * side's execute call.
 */
package com.ralvivel.secretbasetrainer.platform;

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
        // Server receivers handle payloads sent from client to server, so the codec is registered
        // with playC2S before the receiver is attached.
        PayloadTypeRegistry.playC2S().register(type, codec);

        ServerPlayNetworking.registerGlobalReceiver(type, (payload, context) ->
            context.server().execute(() -> handler.accept(new NetworkHelper.ServerPayloadContext<T>() {
                @Override public T payload() { return payload; }
                // The player is read from the Fabric context each time this is called, not
                // captured as a separate value.
                @Override public class_3222 player() { return context.player(); }
            }))
        );
    }

    public static <T extends class_8710> void registerClientReceiver(
        class_8710.class_9154<T> type,
        class_9139<? super class_9129, T> codec,
        java.util.function.Consumer<NetworkHelper.ClientPayloadContext<T>> handler
    ) {
        // Client receivers decode payloads sent from server to client, hence the playS2C registry.
        PayloadTypeRegistry.playS2C().register(type, codec);

        ClientPlayNetworking.registerGlobalReceiver(type, (payload, context) ->
            context.client().execute(() -> handler.accept(new NetworkHelper.ClientPayloadContext<T>() {
                @Override public T payload() { return payload; }
            }))
        );
    }
}
