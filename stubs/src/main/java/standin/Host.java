// Stand-in for Fabric Loader plus the integrated server: loads the mod from fabric.mod.json, runs one server and its local client.
package standin;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.minecraft.class_5218;
import net.minecraft.class_6860;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_2170;
import net.minecraft.server.MinecraftServer;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in host. Use: {@code Host h = Host.start(); class_3222 p = h.join("Steve", 4); h.command(p, "/bclone ..."); h.tick(); h.stop();}
 * The game directory is the working directory: config in {@code config/}, the world in {@code world/}.
 * The mod is loaded once per JVM; later starts reuse it (its listeners stay registered once) with a fresh server.
 */
public final class Host {
    private static final Map<String, List<Object>> ENTRYPOINTS = new LinkedHashMap<>();
    private static boolean modLoaded;
    private static Host current;

    private final Path gameDir = Path.of("").toAbsolutePath();
    private final MinecraftServer server = new MinecraftServer(gameDir.resolve("world"));
    private final List<class_3222> players = new ArrayList<>();
    private final Map<UUID, List<class_8710>> sent = new LinkedHashMap<>();
    private class_3222 localPlayer;
    private boolean stopped;

    private Host() {
    }

    // ---------------------------------------------------------------- mod loading (once per JVM)

    /** Reads every fabric.mod.json on the classpath, applies its mixins and runs its main, then client, entrypoints. */
    private static synchronized void loadMods() {
        if (modLoaded) {
            return;
        }
        modLoaded = true;
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : resources("fabric.mod.json")) {
            JsonObject mod = readJson(url);
            mods.add(mod);
            FabricLoader.getInstance().addLoadedMod(mod.get("id").getAsString());
            // Every id named under depends, recommends or suggests goes to addLoadedMod with no
            // check that such a mod is present, whereas Fabric Loader refuses to start when a
            // depends entry is missing.
            for (String deps : List.of("depends", "recommends", "suggests")) {
                if (mod.has(deps)) {
                    mod.getAsJsonObject(deps).keySet().forEach(FabricLoader.getInstance()::addLoadedMod);
                }
            }
        }
        if (mods.isEmpty()) {
            throw new IllegalStateException("No fabric.mod.json on the classpath");
        }
        for (JsonObject mod : mods) {
            for (JsonElement config : mod.has("mixins") ? mod.getAsJsonArray("mixins") : new JsonArray()) {
                String name = config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString();
                applyMixins(name);
            }
        }
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
            for (String key : entrypoints.keySet()) {
                for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                    // An object entry yields only its value and any adapter key is ignored,
                    // whereas Fabric Loader uses that key to pick a language adapter such as
                    // Kotlin's.
                    String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    ENTRYPOINTS.computeIfAbsent(key, k -> new ArrayList<>()).add(instantiate(className));
                }
            }
        }
        entrypoints("main").forEach(e -> ((ModInitializer) e).onInitialize());
        entrypoints("client").forEach(e -> ((ClientModInitializer) e).onInitializeClient());
        entrypoints("jade").forEach(e -> ((IWailaPlugin) e).registerClient(JADE));
    }

    /** Jade's registration: what the player sees when looking at an entity is {@code JADE.tooltipFor(entity)}. */
    public static final IWailaClientRegistration JADE = new IWailaClientRegistration();

    /** ModMenu's "configure" button: opens the mod's config screen on the client over the current screen. */
    public static void openModConfigScreen() {
        class_310 client = class_310.method_1551();
        for (Object e : entrypoints("modmenu")) {
            client.method_1507(((ModMenuApi) e).getModConfigScreenFactory().create(client.field_1755));
        }
    }

    private static void applyMixins(String configName) {
        URL url = Host.class.getClassLoader().getResource(configName);
        if (url == null) {
            throw new IllegalStateException("Mixin config " + configName + " is not on the classpath");
        }
        JsonObject config = readJson(url);
        String pkg = config.get("package").getAsString();
        for (String side : List.of("mixins", "client", "server")) {
            if (config.has(side)) {
                for (JsonElement name : config.getAsJsonArray(side)) {
                    try {
                        MixinHooks.apply(Class.forName(pkg + "." + name.getAsString()));
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException("Mixin class " + pkg + "." + name.getAsString() + " not found", e);
                    }
                }
            }
        }
    }

    private static Object instantiate(String className) {
        try {
            // Only a plain class name with a no-argument constructor works here; Fabric's default
            // adapter also accepts Class::field and Class::method references, which Class.forName
            // rejects, so they end in the IllegalStateException below.
            var constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    private static List<URL> resources(String name) {
        try {
            Enumeration<URL> found = Host.class.getClassLoader().getResources(name);
            return Collections.list(found);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject readJson(URL url) {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The entrypoint objects declared under a key ("main", "client", "modmenu", "jade"), in declaration order. */
    public static List<Object> entrypoints(String key) {
        return Collections.unmodifiableList(ENTRYPOINTS.getOrDefault(key, List.of()));
    }

    // ---------------------------------------------------------------- server lifecycle

    /** Loads the mod (first time only), starts a fresh server on {@code <working dir>/world} and loads its saved entities. */
    public static synchronized Host start() {
        if (current != null) {
            System.err.println("[host] A host was still running; stopping it first");
            current.stop();
        }
        loadMods();
        Host host = new Host();
        current = host;
        try {
            host.boot();
        } catch (RuntimeException | Error e) {
            current = null;
            throw e;
        }
        return host;
    }

    private void boot() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        server.method_3734().method_9235().register(LiteralArgumentBuilder.<class_2168>literal("reload")
                .requires(source -> source.method_9259(2))
                .executes(ctx -> {
                    ctx.getSource().method_9226(() -> class_2561.method_43470("Reloading!"), true);
                    reload();
                    return 1;
                }));
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), new class_7157() { },
                class_2170.class_5364.field_25421);
        loadEntities();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    /** The running host, or null. */
    public static Host current() {
        return current;
    }

    /** The running host; throws when none is running. */
    public static Host running() {
        if (current == null) {
            throw new IllegalStateException("No stand-in host is running");
        }
        return current;
    }

    /** Fires END_DATA_PACK_RELOAD (as {@code /reload} does). */
    public void reload() {
        // Only the end event fires, with an empty resource manager and success true; Minecraft's
        // reload first reloads the data packs, and Fabric fires START_DATA_PACK_RELOAD before
        // that.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(server, new class_6860() { }, true);
    }

    /** Fires SERVER_STOPPING, disconnects every player, then saves entities and world data. */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        new ArrayList<>(players).forEach(this::leave);
        // Battles do not outlive their server.
        BattleRegistry.getBattles().forEach(BattleRegistry::closeBattle);
        saveEntities();
        for (class_3218 world : server.method_3738()) {
            world.method_17983().method_125();
        }
        stopped = true;
        if (current == this) {
            current = null;
        }
    }

    // ---------------------------------------------------------------- players

    /** A player joins (offline-mode UUID from the name) at the world spawn; the first one is the local client's player. */
    public class_3222 join(String name, int permissionLevel) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(server, world(), new GameProfile(uuid, name));
        player.setPermissionLevel(permissionLevel);
        player.method_5814(0.5, class_1937.GROUND_Y, 0.5);
        if (localPlayer == null) {
            localPlayer = player;
            class_310.method_1551().setPlayer(player);
        }
        players.add(player);
        server.method_3760().add(player);
        if (class_310.method_1551().method_1562() != null) {
            class_310.method_1551().method_1562().addPlayer(player.method_7334());
        }
        world().method_8649(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, new PacketSender() { }, server);
        return player;
    }

    /** Fires DISCONNECT, then removes the player from the server and the world. */
    public void leave(class_3222 player) {
        if (!players.remove(player)) {
            return;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        server.method_3760().remove(player);
        player.method_5650(class_1297.class_5529.field_27001);
        if (player == localPlayer) {
            localPlayer = null;
            class_310.method_1551().setPlayer(null);
        }
    }

    public class_3222 localPlayer() {
        return localPlayer;
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3218 world() {
        return server.method_30002();
    }

    // ---------------------------------------------------------------- acting

    /** One tick: world entities tick, END_SERVER_TICK, then the client ticks (its screen) and END_CLIENT_TICK. */
    public void tick() {
        // Server and client tick one after the other on the calling thread, whereas Minecraft's
        // integrated server ticks on a thread of its own, apart from the client.
        for (class_3218 world : server.method_3738()) {
            world.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        class_310.method_1551().tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(class_310.method_1551());
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    /** Runs a command line (with or without '/') as the player; returns the messages the player got meanwhile. */
    public List<String> command(class_3222 player, String line) {
        int before = player.getReceivedMessages().size();
        server.method_3734().method_44252(player.method_5671(), line);
        List<class_2561> all = player.getReceivedMessages();
        return all.subList(before, all.size()).stream().map(class_2561::getString).toList();
    }

    /** A right click on an entity: UseEntityCallback first, then the entity's own interaction if that passed. */
    public class_1269 useEntity(class_3222 player, class_1297 entity, class_1268 hand) {
        class_1269 result = UseEntityCallback.EVENT.invoker().interact(player, player.method_37908(), hand, entity, new class_3966(entity));
        // After the callback passes, only the entity's own interaction runs; Minecraft's player
        // interaction then also tries the held item on a living entity when the entity does not
        // accept.
        return result != class_1269.field_5811 ? result : entity.method_5688(player, hand);
    }

    /** A right click with the item in hand (not aimed at a block or entity); the hand gets the resulting stack. */
    public class_1269 useItem(class_3222 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (stack.method_7960()) {
            return class_1269.field_5811;
        }
        // No spectator or cooldown check comes first here, unlike Minecraft's server, which passes
        // without using the item for a spectator or while the item is cooling down.
        class_1271<class_1799> result = stack.method_7909().method_7836(player.method_37908(), player, hand);
        if (result.method_5466() != stack) {
            player.method_6122(hand, result.method_5466());
        }
        return result.method_5467();
    }

    // ---------------------------------------------------------------- networking record

    /** Called by ServerPlayNetworking.send: keeps (the decoded copy of) each payload sent to a player. */
    public void recordSent(class_3222 player, class_8710 payload) {
        sent.computeIfAbsent(player.method_5667(), k -> new ArrayList<>()).add(payload);
    }

    /** Every payload sent to the player during this run, oldest first. */
    public List<class_8710> sentTo(class_3222 player) {
        return List.copyOf(sent.getOrDefault(player.method_5667(), List.of()));
    }

    public <T extends class_8710> List<T> sentTo(class_3222 player, Class<T> type) {
        return sentTo(player).stream().filter(type::isInstance).map(type::cast).toList();
    }

    // ---------------------------------------------------------------- world persistence

    private Path entitiesFile() {
        return server.method_27050(class_5218.field_24188).resolve("entities.snbt");
    }

    /**
     * Entities go to one SNBT text file holding only type, UUID, position, rotation and custom
     * data, unlike Minecraft, which keeps full entity NBT in region files under the world's
     * entities folder.
     */
    private void saveEntities() {
        class_2499 list = new class_2499();
        for (class_1297 entity : world().getEntities()) {
            class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
            if (entity instanceof class_1657 || id == null || !entity.method_31746()) {
                continue;
            }
            class_2487 tag = new class_2487();
            tag.method_10582("id", id.toString());
            tag.method_25927("UUID", entity.method_5667());
            tag.method_10549("x", entity.method_23317());
            tag.method_10549("y", entity.method_23318());
            tag.method_10549("z", entity.method_23321());
            tag.method_10548("yaw", entity.method_36454());
            tag.method_10548("pitch", entity.method_36455());
            class_2487 data = new class_2487();
            entity.writeCustomData(data);
            tag.method_10566("data", data);
            list.add(tag);
        }
        class_2487 root = new class_2487();
        root.method_10566("entities", list);
        try {
            Files.createDirectories(entitiesFile().getParent());
            Files.writeString(entitiesFile(), root.asSnbt(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void loadEntities() {
        if (!Files.isRegularFile(entitiesFile())) {
            return;
        }
        class_2487 root;
        try {
            root = class_2522.method_10718(Files.readString(entitiesFile(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (CommandSyntaxException e) {
            throw new IllegalStateException("Bad entity file " + entitiesFile(), e);
        }
        class_2499 list = root.method_10554("entities", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 tag = list.method_10602(i);
            class_1299<?> type = class_7923.field_41177.method_10223(class_2960.method_60654(tag.method_10558("id")));
            if (type == null) {
                System.err.println("[host] Skipping saved entity of unknown type " + tag.method_10558("id"));
                continue;
            }
            class_1297 entity = type.method_5883(world());
            entity.method_5826(tag.method_25926("UUID"));
            entity.method_5808(tag.method_10574("x"), tag.method_10574("y"), tag.method_10574("z"),
                    tag.method_10583("yaw"), tag.method_10583("pitch"));
            entity.method_5749(tag.method_10562("data"));
            world().method_8649(entity);
        }
    }

    // ---------------------------------------------------------------- console

    /** Starts the host, joins "Player" (level 4) and runs each stdin line as that player's command; "stop" or EOF saves and stops. */
    public static void main(String[] args) throws IOException {
        Host host = start();
        class_3222 player = host.join("Player", 4);
        System.out.println("[host] Started in " + host.gameDir + "; type commands (e.g. /bclone ...), or stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("stop") || line.equals("/stop")) {
                break;
            }
            if (!line.isEmpty()) {
                host.command(player, line).forEach(System.out::println);
            }
        }
        host.stop();
        System.out.println("[host] Stopped; world saved");
    }
}
