// Stand-in for Ponder's PonderTagRegistrationHelper: registers index tags and lists components under them.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

public interface PonderTagRegistrationHelper<T> {
    TagBuilder registerTag(ResourceLocation location);

    MultiTagBuilder.Tag<T> addToTag(ResourceLocation tag);
}
