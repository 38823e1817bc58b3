// Stand-in for Jade's IPluginConfig: the plugin settings handed to providers (none are read by this mod).
package snownee.jade.api.config;

public interface IPluginConfig {
}
