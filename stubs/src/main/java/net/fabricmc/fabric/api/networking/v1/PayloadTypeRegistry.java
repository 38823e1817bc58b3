// Stand-in for Fabric API's PayloadTypeRegistry: payload type -> codec, per direction; a type registers once.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only the play-phase registries exist here; Fabric also has configuration-phase ones.
 */
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play C2S");
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play S2C");

    private final String name;
    private final Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    /**
     * Fabric's register returns the registered type paired with its codec; this one returns
     * nothing.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) {
            throw new IllegalArgumentException("Packet type " + id.id() + " is already registered for " + name);
        }
    }

    public boolean isRegistered(class_8710.class_9154<?> id) {
        return codecs.containsKey(id);
    }

    /** What the wire does: encodes the payload with its codec into a buffer and decodes a copy from it. */
    @SuppressWarnings("unchecked")
    public <T extends class_8710> T transmit(T payload) {
        class_9139<? super B, ?> codec = codecs.get(payload.method_56479());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.method_56479().id() + " is not registered for " + name);
        }
        class_9139<class_9129, T> typed = (class_9139<class_9129, T>) codec;
        class_9129 buf = new class_9129();
        try {
            typed.encode(buf, payload);
            T copy = typed.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + payload.method_56479().id() + " left " + buf.readableBytes() + " bytes unread");
            }
            return copy;
        } finally {
            buf.release();
        }
    }
}
