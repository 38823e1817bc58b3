// Stand-in for Fabric API's ServerPlayNetworking: server receivers per payload type, and sending to a player's client.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import standin.Host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /** Needs the type's C2S codec first; false if the type already has a receiver. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playC2S().isRegistered(type)) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for C2S");
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Encodes and decodes the payload; the copy is kept for the player and, for the local player, given to the client receiver. */
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 copy = PayloadTypeRegistry.playS2C().transmit(payload);
        Host.running().recordSent(player, copy);
        // Fabric queues the packet; here the local player's client receiver runs at once on the
        // calling thread.
        if (player == Host.running().localPlayer()) {
            ClientPlayNetworking.receive(copy);
        }
    }

    /** Host side: hands a payload that arrived from a client to the receiver of its type. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(T payload, MinecraftServer server, class_3222 player) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler == null) {
            throw new IllegalStateException("No server receiver for payload " + payload.method_56479().id());
        }
        handler.receive(payload, new Context(server, player));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, class_3222 player) {
    }
}
