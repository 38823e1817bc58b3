// Stand-in helper for Minecraft's Language: en_us translations read from assets/*/lang/en_us.json on the classpath.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Unlike Minecraft, which loads the selected language from resource packs, this stub reads only
 * en_us files from classpath assets, once, on first use.
 */
public final class Language {
    private static Map<String, String> translations;

    private Language() {
    }

    public static synchronized Map<String, String> translations() {
        if (translations == null) {
            translations = new HashMap<>();
            try {
                Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    load(roots.nextElement());
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot read the lang files", e);
            }
        }
        return translations;
    }

    private static void load(URL assets) throws IOException, URISyntaxException {
        if ("jar".equals(assets.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) assets.openConnection()).getJarFile()) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    JarEntry entry = e.nextElement();
                    if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                        read(new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8));
                    }
                }
            }
            return;
        }
        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(assets.toURI()))) {
            for (Path namespace : namespaces) {
                Path lang = namespace.resolve("lang/en_us.json");
                if (Files.isRegularFile(lang)) {
                    read(Files.newBufferedReader(lang, StandardCharsets.UTF_8));
                }
            }
        }
    }

    private static void read(Reader reader) throws IOException {
        try (reader) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                translations.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }

    public static boolean has(String key) {
        return translations().containsKey(key);
    }

    /** The translation with %s and %n$s filled from the arguments; the key itself when there is none. */
    public static String translate(String key, Object... args) {
        // Minecraft's translatable text fills only %s and %% and shows the raw translation when an
        // index is out of range; here %d is filled too, and an out-of-range index gives an empty
        // argument.
        String pattern = translations().getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's' || d == 'd') {
                out.append(argument(args, next++));
                i++;
            } else if (Character.isDigit(d) && pattern.indexOf('$', i) > i) {
                int dollar = pattern.indexOf('$', i);
                out.append(argument(args, Integer.parseInt(pattern.substring(i + 1, dollar)) - 1));
                i = dollar + 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String argument(Object[] args, int index) {
        if (index < 0 || index >= args.length) {
            return "";
        }
        Object arg = args[index];
        return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
    }
}
