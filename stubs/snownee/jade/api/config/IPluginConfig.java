// Stand-in for Jade's IPluginConfig: per-provider options (all on in the stand-in).
package snownee.jade.api.config;

import net.minecraft.resources.ResourceLocation;

public interface IPluginConfig {
    boolean get(ResourceLocation key);
}
