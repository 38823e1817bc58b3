// Stand-in for authlib's PropertyMap: a plain multimap of profile properties by name, in insertion order.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class PropertyMap {
    private final Map<String, List<Property>> entries = new LinkedHashMap<>();

    public Collection<Property> get(String key) {
        List<Property> values = entries.get(key);
        return values == null ? List.of() : Collections.unmodifiableList(values);
    }

    public boolean put(String key, Property value) {
        Objects.requireNonNull(value, "value");
        // Keeps equal duplicates and returns true; authlib's set multimap keeps one and returns
        // false.
        return entries.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public boolean putAll(PropertyMap other) {
        boolean changed = false;
        for (Map.Entry<String, List<Property>> entry : other.entries.entrySet()) {
            for (Property property : List.copyOf(entry.getValue())) {
                changed |= put(entry.getKey(), property);
            }
        }
        return changed;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public Set<String> keySet() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    public Collection<Property> values() {
        List<Property> all = new ArrayList<>();
        for (List<Property> values : entries.values()) {
            all.addAll(values);
        }
        return Collections.unmodifiableList(all);
    }
}
