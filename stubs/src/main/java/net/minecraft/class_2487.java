// Stand-in for Minecraft's NbtCompound (intermediary class_2487): a typed map that prints as SNBT.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class class_2487 implements class_2520 {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Keeps insertion order, so keys and SNBT output follow it; Minecraft's compound uses a
     * HashMap with no set order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    @Override
    public byte getType() {
        return COMPOUND_TYPE;
    }

    public class_2520 method_10566(String key, class_2520 value) {
        return entries.put(key, value);
    }

    public void method_10582(String key, String value) {
        entries.put(key, new class_2519(value));
    }

    public void method_10569(String key, int value) {
        entries.put(key, new NbtValue(INT_TYPE, value));
    }

    public void method_10544(String key, long value) {
        entries.put(key, new NbtValue(LONG_TYPE, value));
    }

    public void method_10567(String key, byte value) {
        entries.put(key, new NbtValue(BYTE_TYPE, value));
    }

    public void method_10556(String key, boolean value) {
        method_10567(key, (byte) (value ? 1 : 0));
    }

    public void method_10548(String key, float value) {
        entries.put(key, new NbtValue(FLOAT_TYPE, value));
    }

    public void method_10549(String key, double value) {
        entries.put(key, new NbtValue(DOUBLE_TYPE, value));
    }

    public void method_25927(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        entries.put(key, new NbtValue(INT_ARRAY_TYPE, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean method_25928(String key) {
        return entries.get(key) instanceof NbtValue v && v.value() instanceof int[] ints && ints.length == 4;
    }

    public UUID method_25926(String key) {
        if (!method_25928(key)) {
            throw new IllegalArgumentException("Expected a UUID under " + key);
        }
        int[] ints = (int[]) ((NbtValue) entries.get(key)).value();
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    private Number number(String key) {
        return entries.get(key) instanceof NbtValue v ? v.number() : 0;
    }

    public int method_10550(String key) {
        return number(key).intValue();
    }

    public long method_10537(String key) {
        return number(key).longValue();
    }

    public byte method_10571(String key) {
        return number(key).byteValue();
    }

    public boolean method_10577(String key) {
        return method_10571(key) != 0;
    }

    public float method_10583(String key) {
        return number(key).floatValue();
    }

    public double method_10574(String key) {
        return number(key).doubleValue();
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.value() : "";
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** The list under the key when it holds elements of the given type (or is empty), else an empty list. */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.getHeldType() == type)) {
            return list;
        }
        return new class_2499();
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** Whether the key holds the given type; 99 matches any number. */
    public boolean method_10573(String key, int type) {
        class_2520 element = entries.get(key);
        if (element == null) {
            return false;
        }
        byte actual = element.getType();
        return actual == type || type == 99 && actual >= BYTE_TYPE && actual <= DOUBLE_TYPE;
    }

    public void method_10551(String key) {
        entries.remove(key);
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }

    public boolean method_33133() {
        return entries.isEmpty();
    }

    public int size() {
        return entries.size();
    }

    public class_2487 method_10553() {
        return copy();
    }

    @Override
    public class_2487 copy() {
        class_2487 copy = new class_2487();
        entries.forEach((key, value) -> copy.entries.put(key, value.copy()));
        return copy;
    }

    @Override
    public String asSnbt() {
        StringBuilder out = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            out.append(first ? "" : ",");
            first = false;
            String key = entry.getKey();
            out.append(SIMPLE_KEY.matcher(key).matches() ? key : class_2519.quote(key)).append(':').append(entry.getValue().asSnbt());
        }
        return out.append('}').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return asSnbt();
    }
}
