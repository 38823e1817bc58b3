// Stand-in for Jade's IEntityComponentProvider: adds tooltip lines for an entity being looked at.
package snownee.jade.api;

import net.minecraft.class_2960;
import snownee.jade.api.config.IPluginConfig;

public interface IEntityComponentProvider {
    void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config);

    class_2960 getUid();
}
