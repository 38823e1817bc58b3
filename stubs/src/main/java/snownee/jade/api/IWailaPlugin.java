// Stand-in for Jade's IWailaPlugin: a plugin registers its client-side providers.
package snownee.jade.api;

public interface IWailaPlugin {
    default void registerClient(IWailaClientRegistration registration) {
    }
}
