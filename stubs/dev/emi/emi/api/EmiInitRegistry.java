// Stand-in for EMI's EmiInitRegistry: the early registration phase (nothing to register in the stand-in).
package dev.emi.emi.api;

public interface EmiInitRegistry {
}
