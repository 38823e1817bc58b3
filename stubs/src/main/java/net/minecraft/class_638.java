// Stand-in for Minecraft's ClientWorld (intermediary class_638): a client view of the integrated server's world.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.List;

public class class_638 extends class_1937 {
    private final class_1937 serverWorld;

    public class_638(class_1937 serverWorld) {
        super(serverWorld.method_27983(), true);
        this.serverWorld = serverWorld;
    }

    /** The client has no server. */
    @Override
    public MinecraftServer method_8503() {
        return null;
    }

    /** One set of entities, as in single-player: they are looked up in the server's world. */
    @Override
    public class_1297 method_8469(int id) {
        return serverWorld.method_8469(id);
    }

    @Override
    public List<class_1297> getEntities() {
        return serverWorld.getEntities();
    }
}
