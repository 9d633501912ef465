// Stand-in for NeoForge SPI's IModInfo: a mod's metadata (id, display name).
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();
}
