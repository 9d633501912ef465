package com.gardatec.block;

import com.gardatec.network.FluidKey;
import com.gardatec.network.ItemKey;
import com.gardatec.network.RadioRegistry;
import com.gardatec.network.ShadeRegistry;
import com.gardatec.network.TarNetwork;
import com.gardatec.registry.ModBlockEntities;
import com.gardatec.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;

/** A shade: storage a scrying font can claim for a work order.
 *
 *  <p>A shade is linked to one font through {@code link} (and the font's id,
 *  when known). While claimed ({@link #claim}) it holds items and fluids;
 *  {@link #release} hands them back and frees it. Its rank sets its capacity.
 *  The client only sees a preview of the largest held stacks.
 */
public class ShadeBlockEntity extends BlockEntity {

    /** Where the font lives. Null while unbound. */
    @Nullable
    private GlobalPos link;
    /** The font's id, checked against the font found. Null when unknown: then
     *  {@link #link} alone decides. */
    @Nullable
    private UUID linkId;
    /** Work order currently commanding this shade, 0 when free. Persisted. */
    private int orderId;
    /** Rank: 1 (rank I) through {@link #MAX_RANK} (rank V). Capacity is
     *  4 * 2^(rank - 1). */
    private int rank = 1;
    /** Highest rank. */
    public static final int MAX_RANK = 5;

    /** What the shade holds: normalized item -> count. */
    private final Map<ItemKey, Long> held = new LinkedHashMap<>();
    /** What the shade holds, fluids: normalized fluid -> amount. */
    private final Map<FluidKey, Long> heldFluids = new LinkedHashMap<>();
    /** Preview stacks received in the update tag. Not persisted. */
    private List<ItemStack> shown = List.of();

    public ShadeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SHADE.get(), pos, state);
    }

    /* ------------------------------------------------------------------ */
    /* Link + order                                                        */
    /* ------------------------------------------------------------------ */

    /** The font this shade watches, or null while unbound. */
    @Nullable
    public GlobalPos link() {
        return link;
    }

    /** The linked font, or null when it is in another dimension, unloaded,
     *  missing, or a different font than the one linked.
     *
     *  <p>When the id is known, the registry's position for it is tried first;
     *  otherwise, or when the registry has none, the stored position is used. */
    @Nullable
    public ScryingFontBlockEntity radio() {
        // A link into another dimension never resolves, even if a font stands at the same
        // coordinates here.
        if (level == null || link == null || !link.dimension().equals(level.dimension())) {
            return null;
        }
        // Prefer the registry's current position for the id.
        BlockPos place = linkId != null ? RadioRegistry.find(level, linkId) : null;
        // The registry may not know the id, for example before the font has loaded. The stored
        // position is the fallback.
        if (place == null) {
            place = link.pos();
        }
        // Checking isLoaded keeps the lookup from loading the chunk.
        if (!level.isLoaded(place)) {
            return null;
        }
        if (!(level.getBlockEntity(place) instanceof ScryingFontBlockEntity font)) {
            return null;
        }
        // A different console standing here is not this one.
        return linkId == null || linkId.equals(font.radioId()) ? font : null;
    }

    /** Is this the font the shade is tuned to? */
    public boolean tunedTo(ScryingFontBlockEntity font) {
        // Position and id matching is left to RadioRegistry.matches, so tunedTo and radio can
        // disagree when the font has moved.
        return level != null && link != null
                && RadioRegistry.matches(link, linkId,
                        GlobalPos.of(level.dimension(), font.getBlockPos()), font.radioId());
    }

    /** The work order commanding this shade, or 0 when it is free. */
    public int orderId() {
        return orderId;
    }

    public boolean free() {
        return orderId == 0;
    }

    /** The shade's rank, 1 to {@link #MAX_RANK}. */
    public int rank() {
        return rank;
    }

    /** Capacity. Doubles every rank. */
    public int capacity() {
        return capacityOf(rank);
    }

    public static int capacityOf(int rank) {
        // The rank is clamped to 1..MAX_RANK first. Rank 1 gives 4 << 0 = 4, rank 3 gives 16, rank
        // 5 gives 64, and rank 0 or 9 is treated as 1 or 5.
        return 4 << (Math.max(1, Math.min(MAX_RANK, rank)) - 1);
    }

    /** The lowest rank whose capacity reaches {@code steps}, or
     *  {@code MAX_RANK + 1} when none does. */
    public static int rankFor(int steps) {
        // With 5 steps this returns 2, since capacity 8 is at least 5. With 65 steps it returns 6,
        // past MAX_RANK: no shade is big enough.
        for (int r = 1; r <= MAX_RANK; r++) {
            if (capacityOf(r) >= steps) {
                return r;
            }
        }
        return MAX_RANK + 1;
    }

    /** Steps the shade up one rank, if there is a rank there.
     *  @return true when the rank went up. */
    public boolean rankUp() {
        if (rank >= MAX_RANK) {
            return false;
        }
        rank++;
        changed();
        return true;
    }

    public void claim(int order) {
        // No check that the shade is free. Claiming with 0 leaves it free.
        orderId = order;
        changed();
    }

    /* ------------------------------------------------------------------ */
    /* Warehouse                                                           */
    /* ------------------------------------------------------------------ */

    /** What the shade is holding. */
    public Map<ItemKey, Long> held() {
        // The live map, not a copy. Edits made through it skip changed(), so they are neither
        // marked for saving nor sent to clients.
        return held;
    }

    /** What the shade is holding, fluids. */
    public Map<FluidKey, Long> heldFluids() {
        return heldFluids;
    }

    /** Adds the stack to what the shade holds; empty stacks are ignored. */
    public void hold(ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        // Stacks with the same ItemKey add to one entry.
        held.merge(ItemKey.of(stack), (long) stack.getCount(), Long::sum);
        changed();
    }

    /** Adds {@code n} of the key; non-positive counts are ignored. */
    public void hold(ItemKey key, long n) {
        if (n <= 0) {
            return;
        }
        held.merge(key, n, Long::sum);
        changed();
    }

    /** Adds the fluid to what the shade holds; empty stacks are ignored. */
    public void holdFluid(FluidStack fluid) {
        if (fluid.isEmpty()) {
            return;
        }
        heldFluids.merge(FluidKey.of(fluid), (long) fluid.getAmount(), Long::sum);
        changed();
    }

    /** Withdraw up to {@code amount} of the key's stock. Returns what actually
     *  left; empties the entry when it reaches zero. */
    public int take(ItemStack proto, int amount) {
        ItemKey key = ItemKey.of(proto);
        long have = held.getOrDefault(key, 0L);
        // got never exceeds amount, so the int cast cannot overflow. A zero or negative amount
        // leaves the stock untouched.
        int got = (int) Math.min(have, amount);
        if (got > 0) {
            // An entry is removed rather than kept at zero, so held never lists empty keys.
            if (have - got <= 0) {
                held.remove(key);
            } else {
                held.put(key, have - got);
            }
            changed();
        }
        return got;
    }

    public int takeFluid(FluidStack fluid, int amount) {
        FluidKey key = FluidKey.of(fluid);
        long have = heldFluids.getOrDefault(key, 0L);
        int got = (int) Math.min(have, amount);
        if (got > 0) {
            if (have - got <= 0) {
                heldFluids.remove(key);
            } else {
                heldFluids.put(key, have - got);
            }
            changed();
        }
        return got;
    }

    /** Empties the shade and frees it.
     *
     *  <p>Items go into the network in stack-sized chunks; whatever it does not
     *  take, or everything when there is no network, drops at the shade.
     *  Fluids go into the network only, and are cleared either way.
     *
     *  @param network the network to fill, or null to drop everything */
    public void release(@Nullable TarNetwork network) {
        for (var e : held.entrySet()) {
            long n = e.getValue();
            ItemStack proto = e.getKey().proto();
            while (n > 0) {
                // Each chunk is at most one stack: 150 of an item that stacks to 64 goes in as 64,
                // 64, 22.
                int chunk = (int) Math.min(n, proto.getMaxStackSize());
                ItemStack rest = network != null
                        ? network.insert(proto.copyWithCount(chunk))
                        : proto.copyWithCount(chunk);
                if (!rest.isEmpty() && level != null) {
                    Block.popResource(level, worldPosition, rest);
                }
                n -= chunk;
            }
        }
        if (network != null) {
            for (var e : heldFluids.entrySet()) {
                // Amounts above Integer.MAX_VALUE are capped at it before insertion.
                network.insertFluid(e.getKey().proto()
                        .copyWithAmount((int) Math.min(Integer.MAX_VALUE, e.getValue())), false);
            }
        }
        // The maps are cleared only after iterating them, so they are never changed mid-loop.
        held.clear();
        heldFluids.clear();
        // Order 0 marks the shade free again.
        orderId = 0;
        changed();
    }

    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide) {
            // Flag 3 notifies neighbours and sends the change to clients, which pulls
            // getUpdateTag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** What the client should render. */
    public List<ItemStack> shown() {
        return shown;
    }

    /** Every 100 ticks a claimed shade checks its font and releases itself into
     *  the font's network when the font no longer has its order. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ShadeBlockEntity shade) {
        // Adding the packed position spreads shades over different ticks. asLong can be negative,
        // so the remainder can be negative, but it is zero on exactly one tick in 100. Free shades
        // skip the check entirely.
        if (shade.free() || (level.getGameTime() + pos.asLong()) % 100 != 0) {
            return;
        }
        ScryingFontBlockEntity font = shade.radio();
        // An unresolved font (unloaded, moved away, other dimension) leaves the shade holding.
        // Release happens only when a present font no longer has the order.
        if (font != null && !font.hasOrder(shade.orderId)) {
            shade.release(font.network());
        }
    }

    /** Registers the shade with the level's shade registry on the server. */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) {
            // Server only; the client never registers shades.
            ShadeRegistry.add(level, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide) {
            ShadeRegistry.remove(level, worldPosition);
        }
        super.setRemoved();
    }

    /** Chunk unloaded: leave the registry without touching what is held. */
    public void onChunkUnloaded() {
        // The held contents stay; the shade registers again in onLoad when the chunk returns.
        if (level != null && !level.isClientSide) {
            ShadeRegistry.remove(level, worldPosition);
        }
    }

    /* ------------------------------------------------------------------ */
    /* Storage                                                             */
    /* ------------------------------------------------------------------ */

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        // Rank and link carried by the item.
        Integer r = input.get(ModDataComponents.SHADE_RANK.get());
        if (r != null) {
            // Item ranks are clamped the same way as saved ones.
            rank = Math.max(1, Math.min(MAX_RANK, r));
        }
        GlobalPos fromItem = input.get(ModDataComponents.RADIO_LINK.get());
        if (fromItem != null) {
            link = fromItem;
            // The id is read only when a link is present, and is null when the item has none.
            linkId = input.get(ModDataComponents.RADIO_ID.get());
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Rank 1 is the default, so it is left off the item.
        if (rank > 1) {
            components.set(ModDataComponents.SHADE_RANK.get(), rank);
        }
        if (link != null) {
            components.set(ModDataComponents.RADIO_LINK.get(), link);
            if (linkId != null) {
                components.set(ModDataComponents.RADIO_ID.get(), linkId);
            }
        }
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // These travel as item components instead.
        tag.remove("link");
        tag.remove("link_id");
        tag.remove("rank");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (link != null) {
            CompoundTag l = new CompoundTag();
            // The dimension is stored as its resource location string and the position as a packed
            // long; loadAdditional reads these back.
            l.putString("dimension", link.dimension().location().toString());
            l.putLong("pos", link.pos().asLong());
            tag.put("link", l);
            if (linkId != null) {
                tag.putUUID("link_id", linkId);
            }
        }
        // The order is saved, so a claimed shade stays claimed across reloads.
        tag.putInt("order", orderId);
        tag.putInt("rank", rank);
        ListTag items = new ListTag();
        for (var e : held.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.put("item", e.getKey().proto().save(registries));
            t.putLong("n", e.getValue());
            items.add(t);
        }
        tag.put("held", items);
        ListTag fluids = new ListTag();
        for (var e : heldFluids.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.put("fluid", e.getKey().proto().save(registries));
            t.putLong("n", e.getValue());
            fluids.add(t);
        }
        tag.put("held_fluids", fluids);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Only the update tag has "shown", and getUpdateTag always writes it, even as an empty
        // list. This key is how the two tags are told apart.
        if (tag.contains("shown")) {
            // Update tag: previews only, no warehouse.
            orderId = tag.getInt("order");
            // Client ranks are raised to at least 1 but not capped.
            rank = Math.max(1, tag.getInt("rank"));
            List<ItemStack> list = new ArrayList<>();
            ListTag l = tag.getList("shown", Tag.TAG_COMPOUND);
            for (int i = 0; i < l.size(); i++) {
                ItemStack.parse(registries, l.getCompound(i)).ifPresent(list::add);
            }
            shown = List.copyOf(list);
            return;
        }
        // The link is reset first, so a missing or unparsable link leaves the shade unbound rather
        // than keeping an old link.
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
        orderId = tag.getInt("order");
        // A missing rank loads as 1; out-of-range values are clamped.
        rank = tag.contains("rank") ? Math.max(1, Math.min(MAX_RANK, tag.getInt("rank"))) : 1;
        // Clearing first makes a reload replace the counts instead of adding to them. Duplicate
        // keys in the list are summed.
        held.clear();
        ListTag items = tag.getList("held", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag t = items.getCompound(i);
            ItemStack s = ItemStack.parseOptional(registries, t.getCompound("item"));
            if (!s.isEmpty()) {
                held.merge(ItemKey.of(s), t.getLong("n"), Long::sum);
            }
        }
        heldFluids.clear();
        ListTag fluids = tag.getList("held_fluids", Tag.TAG_COMPOUND);
        for (int i = 0; i < fluids.size(); i++) {
            CompoundTag t = fluids.getCompound(i);
            FluidStack f = FluidStack.parseOptional(registries, t.getCompound("fluid"));
            if (!f.isEmpty()) {
                heldFluids.merge(FluidKey.of(f), t.getLong("n"), Long::sum);
            }
        }
    }

    /** The client gets order, rank and a preview of the held items:
     *  biggest stacks first, at most nine. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("order", orderId);
        tag.putInt("rank", rank);
        ListTag list = new ListTag();
        // Highest counts first, limited to 4 * 2 + 1 = 9 entries. The sort is stable, so equal
        // counts keep map order.
        held.entrySet().stream()
                .sorted(Map.Entry.<ItemKey, Long>comparingByValue().reversed())
                .limit(4 * 2 + 1)
                .forEach(e -> list.add(e.getKey().proto().save(registries)));
        tag.put("shown", list);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag, not the full save.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /* ------------------------------------------------------------------ */
    /* Assignment                                                          */
    /* ------------------------------------------------------------------ */

    /** The free shade tuned to the font with the lowest rank whose capacity
     *  still reaches {@code steps}; ties keep the first found. Null when none. */
    @Nullable
    public static ShadeBlockEntity freeFor(Level level, ScryingFontBlockEntity font, int steps) {
        ShadeBlockEntity best = null;
        for (BlockPos p : ShadeRegistry.all(level)) {
            // Unloaded positions are skipped without loading them. The strict < keeps the first
            // shade found among equal ranks.
            if (level.isLoaded(p) && level.getBlockEntity(p) instanceof ShadeBlockEntity shade
                    && shade.free() && shade.tunedTo(font) && shade.capacity() >= steps
                    && (best == null || shade.rank < best.rank)) {
                best = shade;
            }
        }
        return best;
    }

    /** The largest capacity among the free shades tuned to the font, or 0. */
    public static int bestFree(Level level, ScryingFontBlockEntity font) {
        int best = 0;
        for (BlockPos p : ShadeRegistry.all(level)) {
            if (level.isLoaded(p) && level.getBlockEntity(p) instanceof ShadeBlockEntity shade
                    && shade.free() && shade.tunedTo(font)) {
                // Same filter as freeFor but with no step requirement; 0 means no free tuned shade
                // is loaded.
                best = Math.max(best, shade.capacity());
            }
        }
        return best;
    }
}
