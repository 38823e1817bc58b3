// Stand-in for Minecraft's StringNbtReader (intermediary class_2522): parses SNBT text into NBT values.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class class_2522 {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String text;
    private int pos;

    private class_2522(String text) {
        this.text = text;
    }

    public static class_2487 method_10718(String snbt) throws CommandSyntaxException {
        class_2522 reader = new class_2522(snbt);
        class_2520 value = reader.readValue();
        reader.skipWhitespace();
        if (!(value instanceof class_2487 compound)) {
            throw reader.error("Expected a compound");
        }
        if (reader.pos < snbt.length()) {
            throw reader.error("Trailing data");
        }
        return compound;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": " + text);
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private char peek() throws CommandSyntaxException {
        skipWhitespace();
        if (pos >= text.length()) {
            throw error("Unexpected end");
        }
        return text.charAt(pos);
    }

    private void expect(char c) throws CommandSyntaxException {
        if (peek() != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private class_2520 readValue() throws CommandSyntaxException {
        char c = peek();
        if (c == '{') {
            return readCompound();
        }
        if (c == '[') {
            return readList();
        }
        if (c == '"' || c == '\'') {
            return new class_2519(readQuoted());
        }
        return readPrimitive(readUnquoted());
    }

    private class_2487 readCompound() throws CommandSyntaxException {
        expect('{');
        class_2487 compound = new class_2487();
        if (peek() == '}') {
            pos++;
            return compound;
        }
        while (true) {
            char c = peek();
            String key = c == '"' || c == '\'' ? readQuoted() : readUnquoted();
            if (key.isEmpty()) {
                throw error("Expected a key");
            }
            expect(':');
            compound.method_10566(key, readValue());
            if (peek() == ',') {
                pos++;
                continue;
            }
            expect('}');
            return compound;
        }
    }

    private class_2520 readList() throws CommandSyntaxException {
        expect('[');
        // Only I; arrays are read; Minecraft also reads B; and L; arrays. Entries need no comma
        // between them here, where Minecraft requires one.
        if (text.startsWith("I;", pos)) {
            pos += 2;
            List<Integer> ints = new ArrayList<>();
            while (peek() != ']') {
                String token = readUnquoted();
                if (!INT.matcher(token).matches()) {
                    throw error("Expected an int");
                }
                ints.add(Integer.parseInt(token));
                if (peek() == ',') {
                    pos++;
                }
            }
            pos++;
            return new NbtValue(class_2520.INT_ARRAY_TYPE, ints.stream().mapToInt(Integer::intValue).toArray());
        }
        class_2499 list = new class_2499();
        if (peek() == ']') {
            pos++;
            return list;
        }
        while (true) {
            try {
                list.add(readValue());
            } catch (UnsupportedOperationException e) {
                throw error(e.getMessage());
            }
            if (peek() == ',') {
                pos++;
                continue;
            }
            expect(']');
            return list;
        }
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            // Any character after a backslash is kept; Minecraft accepts only a backslash or the
            // closing quote there and fails otherwise.
            if (c == '\\' && pos < text.length()) {
                out.append(text.charAt(pos++));
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        skipWhitespace();
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            // Character.isLetterOrDigit admits any Unicode letter or digit; Minecraft allows only
            // ASCII letters and digits besides _ - . +.
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+')) {
                break;
            }
            pos++;
        }
        return text.substring(start, pos);
    }

    private class_2520 readPrimitive(String token) throws CommandSyntaxException {
        if (token.isEmpty()) {
            throw error("Expected a value");
        }
        String body = token.substring(0, token.length() - 1);
        char suffix = Character.toLowerCase(token.charAt(token.length() - 1));
        try {
            switch (suffix) {
                case 'b' -> {
                    if (INT.matcher(body).matches()) return new NbtValue(class_2520.BYTE_TYPE, Byte.parseByte(body));
                }
                case 's' -> {
                    if (INT.matcher(body).matches()) return new NbtValue(class_2520.SHORT_TYPE, Short.parseShort(body));
                }
                case 'l' -> {
                    if (INT.matcher(body).matches()) return new NbtValue(class_2520.LONG_TYPE, Long.parseLong(body));
                }
                case 'f' -> {
                    if (DECIMAL.matcher(body).matches()) return new NbtValue(class_2520.FLOAT_TYPE, Float.parseFloat(body));
                }
                case 'd' -> {
                    if (DECIMAL.matcher(body).matches()) return new NbtValue(class_2520.DOUBLE_TYPE, Double.parseDouble(body));
                }
                default -> {
                }
            }
            if (INT.matcher(token).matches()) {
                return new NbtValue(class_2520.INT_TYPE, Integer.parseInt(token));
            }
            // DECIMAL does not require a dot, so 1e5 or 007 becomes a double here, where Minecraft
            // reads such tokens as text.
            if (DECIMAL.matcher(token).matches()) {
                return new NbtValue(class_2520.DOUBLE_TYPE, Double.parseDouble(token));
            }
        } catch (NumberFormatException ignored) {
            // Out of range for its type: read as text, as Minecraft does.
        }
        if ("true".equals(token) || "false".equals(token)) {
            return new NbtValue(class_2520.BYTE_TYPE, (byte) ("true".equals(token) ? 1 : 0));
        }
        return new class_2519(token);
    }
}
