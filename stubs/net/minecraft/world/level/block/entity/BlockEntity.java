// Stand-in for Minecraft 1.21.1's BlockEntity (with NeoForge's extension): per-position data, lifecycle, NBT, item components, client sync.
package net.minecraft.world.level.block.entity;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private DataComponentMap components = DataComponentMap.EMPTY;
    @Nullable private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }

    @Nullable public Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public boolean hasLevel() { return level != null; }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    /** The level keeps this current when the same block gets another state. */
    public void setBlockState(BlockState state) { this.blockState = state; }

    public boolean isValidBlockState(BlockState state) { return type.isValid(state); }

    // ---- lifecycle ----

    public boolean isRemoved() { return remove; }

    public void setRemoved() {
        remove = true;
        if (level != null) level.invalidateCapabilities(worldPosition);
    }

    public void clearRemoved() { remove = false; }

    /** NeoForge: the block entity has entered a level (called before its first tick). */
    public void onLoad() {}

    /** NeoForge: its chunk is unloading (setRemoved follows). */
    public void onChunkUnloaded() {}

    public void setChanged() {
        if (level != null) setChanged(level, worldPosition, blockState);
    }

    protected static void setChanged(Level level, BlockPos pos, BlockState state) {
        level.blockEntityChanged(pos);
        if (!state.isAir()) level.updateNeighbourForOutputSignal(pos, state.getBlock());
    }

    public boolean triggerEvent(int id, int param) { return false; }

    /** NeoForge: data that other mods attach, saved with the block entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- NBT ----

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND)) persistentData = tag.getCompound("NeoForgeData");
        // When the tag has no "components" entry the old map is kept here; Minecraft reads a
        // missing entry as empty and clears the map.
        if (tag.contains("components")) {
            // Parsing uses plain NBT ops without the registries; Minecraft parses with a
            // registry-aware context.
            components = DataComponentMap.CODEC.parse(NbtOps.INSTANCE, tag.get("components")).result().orElse(components);
        }
    }

    public final void loadCustomOnly(CompoundTag tag, HolderLookup.Provider registries) { loadAdditional(tag, registries); }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        if (persistentData != null && !persistentData.isEmpty()) tag.put("NeoForgeData", persistentData.copy());
        if (!components.isEmpty()) {
            DataComponentMap.CODEC.encodeStart(NbtOps.INSTANCE, components).result().ifPresent(t -> tag.put("components", t));
        }
        return tag;
    }

    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    public final CompoundTag saveWithId(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        saveId(tag);
        return tag;
    }

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithId(registries);
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    private void saveId(CompoundTag tag) {
        ResourceLocation id = BlockEntityType.getKey(type);
        if (id == null) throw new IllegalStateException(getClass() + " is missing a mapping! This is a bug!");
        tag.putString("id", id.toString());
    }

    /** Makes a block entity from saved NBT (its "id" names the type), or null if the type is unknown or invalid here. */
    @Nullable
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        BlockEntityType<?> type = id == null ? null : BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id);
        // Minecraft does not test the type against the block state here, and it catches exceptions
        // thrown while creating or loading, logging them and returning null; this stub rejects a
        // mismatched state and lets such exceptions propagate.
        if (type == null || !type.isValid(state)) return null;
        BlockEntity be = type.create(pos, state);
        if (be == null) return null;
        be.loadWithComponents(tag, registries);
        return be;
    }

    // ---- client sync ----

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    /** NeoForge: the client receives the update tag with the chunk (or placement). */
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) { loadWithComponents(tag, registries); }

    /** NeoForge: the client receives this block entity's data packet (Connection parameter left out). */
    public void onDataPacket(ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        CompoundTag tag = packet.getTag();
        if (!tag.isEmpty()) loadWithComponents(tag, registries);
    }

    // ---- item components ----

    /** Item-side data this block entity reads on placement; whatever it does not read is kept in components(). */
    public interface DataComponentInput {
        @Nullable
        <T> T get(DataComponentType<T> type);

        default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
            @SuppressWarnings("unchecked") T v = (T) get((DataComponentType<Object>) type);
            return v != null ? v : fallback;
        }
    }

    protected void applyImplicitComponents(DataComponentInput input) {}

    protected void collectImplicitComponents(DataComponentMap.Builder components) {}

    /** Drops from an item's block entity tag what already rides on the item as components. */
    public void removeComponentsFromTag(CompoundTag tag) {}

    public final void applyComponentsFromItemStack(ItemStack stack) {
        DataComponentMap all = stack.getComponents();
        Set<DataComponentType<?>> used = new HashSet<>();
        used.add(DataComponents.BLOCK_ENTITY_DATA);
        applyImplicitComponents(new DataComponentInput() {
            @Override
            public <T> T get(DataComponentType<T> type) {
                used.add(type);
                return all.get(type);
            }
        });
        DataComponentMap.Builder rest = DataComponentMap.builder();
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : stack.getComponentsPatch().entrySet()) {
            if (!used.contains(e.getKey()) && e.getValue().isPresent()) setRaw(rest, e.getKey(), e.getValue().get());
        }
        components = rest.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void setRaw(DataComponentMap.Builder b, DataComponentType<T> type, Object value) {
        b.set(type, (T) value);
    }

    /** What this block entity puts on its item (unread item components plus its own). */
    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder b = DataComponentMap.builder();
        b.addAll(components);
        collectImplicitComponents(b);
        return b.build();
    }

    public DataComponentMap components() { return components; }

    public void setComponents(DataComponentMap components) { this.components = components; }

    @Nullable
    public static Component parseCustomNameSafe(String json, HolderLookup.Provider registries) {
        try {
            return Component.Serializer.fromJson(json, registries);
        } catch (Exception e) {
            // Bad JSON gives null silently here; Minecraft also logs a warning.
            return null;
        }
    }

}
