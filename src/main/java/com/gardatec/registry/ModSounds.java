/*
 * Registers the scrying font's two sound events through one helper.
 */
package com.gardatec.registry;

import com.gardatec.Gardatec;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "gardatec");

    /**
     * Uses the same name for the registry entry and the event's location, so each name also needs
     * a matching entry in the resource pack's sounds.json. Variable range means the hearing
     * distance scales with volume.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(Gardatec.id(name)));
    }

    public static final DeferredHolder<SoundEvent, SoundEvent> FONT_STATIC = register("block.scrying_font.static");
    public static final DeferredHolder<SoundEvent, SoundEvent> FONT_TUNE = register("block.scrying_font.tune");

    private ModSounds() {}
}
