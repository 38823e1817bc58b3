// Stand-in for Minecraft's ResourcePackProfile (intermediary class_3288): a pack's info, factory and pack.mcmeta data.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class class_3288 {
    private final class_9224 info;
    private final class_7680 factory;
    private final class_3264 type;
    private final class_9225 position;
    private final class_7679 metadata;

    private class_3288(class_9224 info, class_7680 factory, class_3264 type, class_9225 position, class_7679 metadata) {
        this.info = info;
        this.factory = factory;
        this.type = type;
        this.position = position;
        this.metadata = metadata;
    }

    /** Opens the pack once to read its pack.mcmeta; returns null when that file is missing or unreadable. */
    public static class_3288 method_45275(class_9224 info, class_7680 factory, class_3264 type, class_9225 position) {
        try (class_3262 pack = factory.method_52424(info); InputStream in = pack.open("pack.mcmeta")) {
            if (in == null) {
                return null;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject meta = root.getAsJsonObject("pack");
            class_7679 metadata = new class_7679(class_2561.method_43470(meta.get("description").getAsString()),
                    meta.get("pack_format").getAsInt());
            return new class_3288(info, factory, type, position, metadata);
        } catch (Exception e) {
            return null;
        }
    }

    public String id() {
        return info.id();
    }

    public class_9224 info() {
        return info;
    }

    public class_3264 type() {
        return type;
    }

    public class_9225 position() {
        return position;
    }

    public class_7679 metadata() {
        return metadata;
    }

    /** Opens the pack's contents, as a resource reload does. */
    public class_3262 open() {
        return factory.method_52425(info, metadata);
    }

    // Stand-in for ResourcePackProfile$InsertionPosition (intermediary class_3288.class_3289).
    public enum class_3289 {
        /** TOP. */
        field_14280
    }

    // Stand-in for ResourcePackProfile$Metadata (intermediary class_3288.class_7679): what pack.mcmeta says.
    public record class_7679(class_2561 description, int packFormat) {
    }

    // Stand-in for ResourcePackProfile$PackFactory (intermediary class_3288.class_7680).
    public interface class_7680 {
        class_3262 method_52424(class_9224 info);

        class_3262 method_52425(class_9224 info, class_7679 metadata);
    }
}
