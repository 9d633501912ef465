// Stand-in for EMI's EmiPlugin: the plugin interface EMI calls on each reload.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);

    default void initialize(EmiInitRegistry registry) {}
}
