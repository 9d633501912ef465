/*
 * Stores what an ossuary is tuned to: a GlobalPos of a radio and, optionally, that radio's channel
 * id. radio() turns these into a loaded ScryingFontBlockEntity on each call, looking up the id
 * first and falling back to the stored position. The implicit-component hooks carry the tuning
 * between the block and its item, and saveAdditional and loadAdditional keep it in the block's NBT
 * under "link" and "link_id".
 */
package com.gardatec.block;

import com.gardatec.network.RadioRegistry;
import com.gardatec.registry.ModBlockEntities;
import com.gardatec.registry.ModDataComponents;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One Ossuary's state: the position and channel id of the radio it is tuned to.
 */
public class OssuaryBlockEntity extends BlockEntity {
    /**
     * Null means untuned; OssuaryBlock refuses to open while this is null.
     */
    @Nullable
    private GlobalPos link;
    /** Channel id of the tuned radio. */
    @Nullable
    private UUID linkId;

    public OssuaryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.OSSUARY.value(), pos, state);
    }

    @Nullable
    public GlobalPos link() {
        return link;
    }

    /** The tuned radio, if it is loaded and still holds the same channel id -- looked up on every call. */
    @Nullable
    public ScryingFontBlockEntity radio() {
        // Returns null without a level, when untuned, or when the link points into another
        // dimension.
        if (level == null || link == null
                || !link.dimension().equals(level.dimension())) return null;
        // With a channel id, the registry is asked by id first. When that gives null, or no id is
        // stored, the saved position is used instead.
        BlockPos at = linkId != null
                ? RadioRegistry.find(level, linkId) : null;
        if (at == null) at = link.pos();
        // An unloaded position, or one without a font, gives null.
        if (!level.isLoaded(at)
                || !(level.getBlockEntity(at) instanceof ScryingFontBlockEntity font)) return null;
        // Without a stored id, any font at the position is accepted; with an id, the font must
        // still hold that id.
        return linkId == null || linkId.equals(font.radioId()) ? font : null;
    }

    // ---- components & persistence (link + id) ----

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        var fromItem = input.get(ModDataComponents.RADIO_LINK.value());
        // The tuning is replaced only when the item carries a link; the id is read only together
        // with it.
        if (fromItem != null) {
            link = fromItem;
            linkId = input.get(ModDataComponents.RADIO_ID.value());
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // An id is written only together with a link, matching how applyImplicitComponents reads
        // them.
        if (link != null) {
            components.set(ModDataComponents.RADIO_LINK.value(), link);
            if (linkId != null) components.set(ModDataComponents.RADIO_ID.value(), linkId);
        }
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // These keys are already carried as components, so they are removed from the item's block
        // entity data to avoid storing them twice.
        tag.remove("link");
        tag.remove("link_id");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (link != null) {
            CompoundTag l = new CompoundTag();
            // The dimension is stored as its location string, and the position as BlockPos's
            // packed long.
            l.putString("dimension", link.dimension().location().toString());
            l.putLong("pos", link.pos().asLong());
            tag.put("link", l);
            if (linkId != null) tag.putUUID("link_id", linkId);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing link first means a tag without a parsable "link" leaves the ossuary untuned.
        // linkId is read even when no link follows.
        link = null;
        linkId = tag.hasUUID("link_id") ? tag.getUUID("link_id") : null;
        if (tag.contains("link", Tag.TAG_COMPOUND)) {
            CompoundTag l = tag.getCompound("link");
            ResourceLocation dim = ResourceLocation.tryParse(l.getString("dimension"));
            if (dim != null) {
                link = GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dim),
                        BlockPos.of(l.getLong("pos")));
            }
        }
    }
}
