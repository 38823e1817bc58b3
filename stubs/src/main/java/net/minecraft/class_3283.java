// Stand-in for Minecraft's ResourcePackManager (intermediary class_3283): pack providers, the profiles they give, enabled ids.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_3283 {
    // The only Collection field: the mod's music pack registrar finds it by reflection and adds its provider.
    private final Set<class_3285> providers = new LinkedHashSet<>();
    private Map<String, class_3288> profiles = new LinkedHashMap<>();
    private final Map<String, class_3288> enabled = new LinkedHashMap<>();

    public class_3283() {
    }

    /** Asks every provider for its profiles again; enabled ids whose profile is gone are dropped. */
    public void method_14445() {
        Map<String, class_3288> found = new LinkedHashMap<>();
        for (class_3285 provider : new ArrayList<>(providers)) {
            provider.register(profile -> found.putIfAbsent(profile.id(), profile));
        }
        profiles = found;
        List<String> ids = new ArrayList<>(enabled.keySet());
        enabled.clear();
        for (String id : ids) {
            if (found.containsKey(id)) {
                enabled.put(id, found.get(id));
            }
        }
    }

    public boolean method_29207(String id) {
        return profiles.containsKey(id);
    }

    public Collection<String> method_29210() {
        return List.copyOf(enabled.keySet());
    }

    /** Enables a known profile; false when it is unknown or already enabled. */
    public boolean method_49427(String id) {
        class_3288 profile = profiles.get(id);
        if (profile == null || enabled.containsKey(id)) {
            return false;
        }
        enabled.put(id, profile);
        return true;
    }

    public Collection<class_3285> providers() {
        return List.copyOf(providers);
    }

}
