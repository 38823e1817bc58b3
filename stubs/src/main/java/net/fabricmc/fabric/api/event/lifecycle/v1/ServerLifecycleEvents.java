// Stand-in for Fabric API's ServerLifecycleEvents: the server lifecycle callbacks the host fires.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_6860;
import net.minecraft.server.MinecraftServer;

/**
 * Only four of Fabric's server lifecycle events are here; Fabric also has others, such as
 * SERVER_STOPPED and START_DATA_PACK_RELOAD, that this stub leaves out.
 */
public final class ServerLifecycleEvents {
    public static final Event<ServerStarting> SERVER_STARTING = new Event<>(all -> server -> all.forEach(l -> l.onServerStarting(server)));
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(all -> server -> all.forEach(l -> l.onServerStarted(server)));
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(all -> server -> all.forEach(l -> l.onServerStopping(server)));
    public static final Event<EndDataPackReload> END_DATA_PACK_RELOAD = new Event<>(all -> (server, resources, success) ->
            all.forEach(l -> l.endDataPackReload(server, resources, success)));

    private ServerLifecycleEvents() {
    }

    @FunctionalInterface
    public interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }

    @FunctionalInterface
    public interface EndDataPackReload {
        void endDataPackReload(MinecraftServer server, class_6860 resourceManager, boolean success);
    }
}
