// Stand-in for Minecraft's PlayerSkinProvider (intermediary class_1071): reads a profile's "textures" property; Steve when it has none.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;

public class class_1071 {
    public static final class_8685 DEFAULT = new class_8685(class_2960.method_60656("textures/entity/player/wide/steve.png"), class_8685.class_7920.WIDE);

    public class_1071() {
    }

    /**
     * getSkinTextures: the SKIN of the profile's textures property, as the id "minecraft:skins/<sha1 of its url>"
     * (nothing is downloaded) with the model its metadata names; the default skin when there is none.
     */
    public class_8685 method_52862(GameProfile profile) {
        for (Property property : profile.getProperties().get("textures")) {
            try {
                String json = new String(Base64.getDecoder().decode(property.value()), StandardCharsets.UTF_8);
                JsonObject skin = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures").getAsJsonObject("SKIN");
                if (skin == null) {
                    continue;
                }
                JsonObject meta = skin.getAsJsonObject("metadata");
                boolean slim = meta != null && meta.has("model") && "slim".equals(meta.get("model").getAsString());
                return new class_8685(class_2960.method_60656("skins/" + sha1(skin.get("url").getAsString())),
                        slim ? class_8685.class_7920.field_41122 : class_8685.class_7920.WIDE);
            } catch (RuntimeException e) {
                // An unreadable property counts as no skin.
            }
        }
        // Every profile without a readable skin gets Steve here, while Minecraft picks a default
        // skin from the profile's UUID.
        return DEFAULT;
    }

    private static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
