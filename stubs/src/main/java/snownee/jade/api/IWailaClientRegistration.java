// Stand-in for Jade's IWailaClientRegistration: keeps entity component providers per entity class and builds tooltips from them.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1297;
import snownee.jade.api.config.IPluginConfig;

public class IWailaClientRegistration {
    private final Map<Class<? extends class_1297>, List<IEntityComponentProvider>> entityProviders = new LinkedHashMap<>();

    public void registerEntityComponent(IEntityComponentProvider provider, Class<? extends class_1297> entityClass) {
        entityProviders.computeIfAbsent(entityClass, c -> new ArrayList<>()).add(provider);
    }

    /** The providers registered for the entity's class or one of its superclasses, in registration order. */
    public List<IEntityComponentProvider> providersFor(class_1297 entity) {
        List<IEntityComponentProvider> found = new ArrayList<>();
        entityProviders.forEach((type, providers) -> {
            if (type.isInstance(entity)) {
                found.addAll(providers);
            }
        });
        return found;
    }

    /** What Jade shows when the player looks at the entity: each matching provider appends its lines. */
    public ITooltip tooltipFor(class_1297 entity) {
        ITooltip tooltip = new ITooltip();
        EntityAccessor accessor = new EntityAccessor(entity);
        IPluginConfig config = new IPluginConfig() {
        };
        for (IEntityComponentProvider provider : providersFor(entity)) {
            provider.appendTooltip(tooltip, accessor, config);
        }
        return tooltip;
    }
}
