// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the one client of the stand-in host.
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static final class_310 INSTANCE = new class_310();
    /** The window size screens are laid out for. */
    public static final int WINDOW_WIDTH = 427;
    public static final int WINDOW_HEIGHT = 240;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final File field_1697 = new File(System.getProperty("user.dir")).getAbsoluteFile();
    private final class_1144 soundManager = new class_1144();
    private final class_3283 resourcePackManager = new class_3283();
    private final class_1060 textureManager = new class_1060();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_634 networkHandler = new class_634();
    private final class_1071 skinProvider = new class_1071();
    private final class_5599 entityModelLoader = new class_5599();
    private int resourceReloads;
    private final List<class_1703> openedMenus = new ArrayList<>();

    public static class_310 method_1551() { return INSTANCE; }

    /** The host is single-threaded: the task runs at once. */
    @Override
    public void execute(Runnable task) { task.run(); }

    /**
     * Host hook: makes the server player the local one. The client world views its world, and menus
     * opened for it on the server open their registered screen here on the next client tick, when
     * their open-screen packet would arrive. Null clears player and world.
     */
    public void setPlayer(class_3222 serverPlayer) {
        openedMenus.clear();
        if (serverPlayer == null) {
            method_1507(null);
            field_1724 = null;
            field_1687 = null;
            return;
        }
        field_1687 = new class_638(serverPlayer.method_51469());
        field_1724 = new class_746(field_1687, serverPlayer);
        serverPlayer.setScreenHandlerListener(openedMenus::add);
    }

    /** Sets the current screen: the old one is removed, the new one laid out for the window. */
    public void method_1507(class_437 screen) {
        // Unlike the real client, a null screen stays null here: no title or death screen takes
        // its place when no world is loaded or the player is dead.
        class_437 old = field_1755;
        field_1755 = screen;
        if (old != null && old != screen) {
            old.method_25432();
        }
        if (screen != null) {
            screen.method_25423(this, WINDOW_WIDTH, WINDOW_HEIGHT);
        }
    }

    /** Host hook for one client tick: menus opened since the last tick get their screen, then the current screen ticks. */
    public void tick() {
        for (class_1703 handler : List.copyOf(openedMenus)) {
            class_3929.open(handler, this, class_2561.method_43473());
        }
        openedMenus.clear();
        if (field_1755 != null) {
            field_1755.method_25393();
        }
    }

    /** Host hook: draws the current screen once (mouse outside) and returns what was drawn; null without a screen. */
    public class_332 renderScreen() {
        if (field_1755 == null) {
            return null;
        }
        class_332 context = new class_332();
        field_1755.method_25394(context, -1, -1, 0.0F);
        return context;
    }

    public class_1144 method_1483() { return soundManager; }

    public class_3283 method_1520() { return resourcePackManager; }

    /** Counts the reload; resources are plain objects, so it completes at once. */
    public CompletableFuture<Void> method_1521() {
        resourceReloads++;
        return CompletableFuture.completedFuture(null);
    }

    public class_1060 method_1531() { return textureManager; }

    public class_898 method_1561() { return entityRenderDispatcher; }

    /** Null while no local player is joined (not connected), as in the real client. */
    public class_634 method_1562() { return field_1724 != null ? networkHandler : null; }

    public class_1071 method_1582() { return skinProvider; }

    public class_5599 method_31974() { return entityModelLoader; }
}
