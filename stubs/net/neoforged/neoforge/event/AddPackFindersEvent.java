// Stand-in for NeoForge 21.1's AddPackFindersEvent: collects the built-in packs mods offer for a pack type.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    /** One pack offered: its folder in the mod's resources, and how it is presented. */
    public record AddedPack(ResourceLocation packLocation, PackType packType, Component packName, PackSource packSource,
            boolean alwaysActive, Pack.Position packPosition) {}

    private final PackType packType;
    private final List<AddedPack> added = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) { this.packType = packType; }

    public PackType getPackType() { return packType; }

    /** Offers the pack at resources/<namespace>/<path> when packType matches the event's type. */
    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay, PackSource packSource,
            boolean alwaysActive, Pack.Position packPosition) {
        if (getPackType() == packType)
            added.add(new AddedPack(packLocation, packType, packNameDisplay, packSource, alwaysActive, packPosition));
    }

    /** The packs added through this event. */
    public List<AddedPack> getAddedPacks() { return Collections.unmodifiableList(added); }
}
