// Stand-in for Fabric API's ClientPlayNetworking: client receivers per payload type, and sending to the integrated server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import standin.Host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** Needs the type's S2C codec first; false if the type already has a receiver. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playS2C().isRegistered(type)) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for S2C");
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Encodes and decodes the payload and hands the copy to the server receiver, sent by the local player. */
    public static void send(class_8710 payload) {
        Host host = Host.running();
        class_3222 player = host.localPlayer();
        if (player == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        // Fabric queues the packet on the connection; here the server receiver runs at once on the
        // calling thread.
        ServerPlayNetworking.receive(PayloadTypeRegistry.playC2S().transmit(payload), host.server(), player);
    }

    /** Host side: hands a payload from the server to the client receiver of its type; false if there is none. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean receive(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler == null) {
            return false;
        }
        handler.receive(payload, new Context(class_310.method_1551()));
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {
    }
}
