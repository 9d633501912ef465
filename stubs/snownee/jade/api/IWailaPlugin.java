// Stand-in for Jade's IWailaPlugin: registers providers on both sides and on the client.
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {}

    default void registerClient(IWailaClientRegistration registration) {}
}
