// Stand-in for Minecraft's ResourcePackProfile (intermediary class_3288): a pack with a readable pack.mcmeta, by id.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class class_3288 {
    private final class_9224 info;

    private class_3288(class_9224 info) {
        this.info = info;
    }

    /** Opens the pack once to read its pack.mcmeta; returns null when that file is missing or unreadable. */
    public static class_3288 method_45275(class_9224 info, class_7680 factory, class_3264 type, class_9225 position) {
        try (class_3262 pack = factory.method_52424(info); InputStream in = pack.open("pack.mcmeta")) {
            if (in == null) {
                return null;
            }
            JsonObject meta = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("pack");
            // Only a primitive description passes here; the real class also accepts a text
            // component object or array.
            return meta.get("description").isJsonPrimitive() && meta.get("pack_format").getAsJsonPrimitive().isNumber()
                    ? new class_3288(info) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public String id() {
        return info.id();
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
