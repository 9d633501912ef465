package com.gardatec.block;

import com.gardatec.network.AntennaRegistry;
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
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds an antenna segment's link, the link's channel id, and the column's
 * priority.
 */
public class TarAntennaBlockEntity extends BlockEntity {
	private static final String TAG_LINK = "link";

	/** The linked position, or null when disconnected. */
	@Nullable
	private GlobalPos link;
	@Nullable
	private UUID linkId;
	/** The column's rank, stored on the base segment. */
	private int priority;
	/** Limits of the priority dial — a -99..99 ranking band. */
	public static final int MIN_PRIORITY = -99;
	public static final int MAX_PRIORITY = 99;

	/** The column's rank, -99..99 (see {@link #priority}). */
	public int priority() {
		return priority;
	}

	public void setPriority(int priority) {
		// Clamped into the dial's band, so 150 is stored as 99 and -200 as -99.
		this.priority = Math.max(MIN_PRIORITY, Math.min(MAX_PRIORITY, priority));
		setChanged();
		// Push the change to clients right away.
		if (level != null && !level.isClientSide) {
			// Flag 3 also notifies neighbours. sendBlockUpdated sends getUpdatePacket to clients
			// watching this block.
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
		}
	}

	public TarAntennaBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.TAR_ANTENNA.get(), pos, state);
	}

	@Nullable
	public GlobalPos link() {
		return link;
	}

	/** The link's channel id, or null. */
	@Nullable
	public UUID linkId() {
		return linkId;
	}

	public void setLink(@Nullable GlobalPos link, @Nullable UUID linkId) {
		this.link = link;
		// An id is never kept without a link; clearing the link also clears the id.
		this.linkId = link == null ? null : linkId;
		setChanged();
		// Broadcast here so clients see the new link without waiting.
		if (level != null && !level.isClientSide) {
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
		}
	}

	// --- antenna registry ---
	// Registration is lifecycle-driven: added on load and removed on
	// removal/unload.

	@Override
	public void onLoad() {
		super.onLoad();
		if (level != null && !level.isClientSide) {
			// Registration happens on the server only, keyed by level and position.
			AntennaRegistry.add(level, worldPosition);
		}
	}

	@Override
	public void setRemoved() {
		if (level != null && !level.isClientSide) {
			// Both breaking and chunk unload remove the entry, so the registry holds only loaded
			// antennas.
			AntennaRegistry.remove(level, worldPosition);
		}
		super.setRemoved();
	}

	@Override
	public void onChunkUnloaded() {
		if (level != null && !level.isClientSide) {
			AntennaRegistry.remove(level, worldPosition);
		}
	}

	// --- persist the link to the stack ---
	// The link components carry the link onto the dropped item and back onto the
	// block when it is placed again (see the block's setPlacedBy).

	@Override
	protected void applyImplicitComponents(DataComponentInput input) {
		super.applyImplicitComponents(input);
		GlobalPos fromItem = input.get(ModDataComponents.RADIO_LINK.get());
		// An item with no link leaves the current link untouched. The id may still come back null
		// if the item carries only the link.
		if (fromItem != null) {
			link = fromItem;
			linkId = input.get(ModDataComponents.RADIO_ID.get());
		}
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		if (link != null) {
			components.set(ModDataComponents.RADIO_LINK.get(), link);
			// The id is only written alongside a link, matching the rule kept in setLink.
			if (linkId != null) {
				components.set(ModDataComponents.RADIO_ID.get(), linkId);
			}
		}
	}

	@Override
	public void removeComponentsFromTag(CompoundTag tag) {
		// The link is already carried as components.
		tag.remove(TAG_LINK);
		// These keys are stripped from the item's saved block data because the components already
		// carry them. Priority is not stripped, so it stays in that data.
		tag.remove("link_id");
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		// Zero is left out, which round-trips because getInt returns 0 for a missing key.
		if (priority != 0) tag.putInt("priority", priority);
		if (link != null) {
			CompoundTag c = new CompoundTag();
			c.putString("dimension", link.dimension().location().toString());
			c.putLong("pos", link.pos().asLong());
			tag.put(TAG_LINK, c);
			if (linkId != null) tag.putUUID("link_id", linkId);
		}
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		priority = tag.getInt("priority");
		// Reset first, so a missing or unparsable link tag leaves no link.
		link = null;
		linkId = tag.hasUUID("link_id")
				? tag.getUUID("link_id") : null;
		if (tag.contains(TAG_LINK, Tag.TAG_COMPOUND)) {
			CompoundTag c = tag.getCompound(TAG_LINK);
			// A dimension string that doesn't parse leaves the link null, as set above.
			ResourceLocation dim = ResourceLocation.tryParse(c.getString("dimension"));
			if (dim != null) {
				// The position is stored as BlockPos's packed long.
				link = GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dim), BlockPos.of(c.getLong("pos")));
			}
		}
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		// Clients receive the same fields as disk: priority, link and id.
		saveAdditional(tag, registries);
		return tag;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
