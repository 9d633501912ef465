// Stand-in for Minecraft 1.21.1's ItemStack: item + count + component patch over the item's defaults; equality, codecs, NBT save/parse, tooltips, NeoForge extensions.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class ItemStack implements net.minecraft.core.component.DataComponentHolder {
    private static final Codec<Item> ITEM_CODEC = ResourceLocation.CODEC.xmap(BuiltInRegistries.ITEM::get, BuiltInRegistries.ITEM::getKey);

    /** {"id": item, "count": n (default 1), "components": patch}; as vanilla (recipe results use it too). */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.fieldOf("count").orElse(1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(i, (item, count, patch) -> {
        // Any int count decodes here, zero and counts above 99 included; vanilla's codec limits
        // count to 1–99.
        ItemStack s = new ItemStack(item, count);
        s.applyComponents(patch);
        return s;
    }));
    /**
     * This is CODEC itself, with no check of count against max stack size, which vanilla's strict
     * codec adds.
     */
    public static final Codec<ItemStack> STRICT_CODEC = CODEC;
    /** Like CODEC, but the empty stack is an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override public <T> com.mojang.serialization.DataResult<T> encode(ItemStack input, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
            return input.isEmpty() ? com.mojang.serialization.DataResult.success(ops.emptyMap()) : CODEC.encode(input, ops, prefix);
        }
        @Override public <T> com.mojang.serialization.DataResult<com.mojang.datafixers.util.Pair<ItemStack, T>> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
            var entries = ops.getMapValues(input).result();
            if (entries.isPresent() && entries.get().findAny().isEmpty()) return com.mojang.serialization.DataResult.success(com.mojang.datafixers.util.Pair.of(EMPTY, input));
            return CODEC.decode(ops, input);
        }
    };
    /** Like CODEC, but an item id alone (a plain string) also decodes. */
    public static final Codec<ItemStack> SINGLE_ITEM_CODEC = CODEC;

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            if (count <= 0) return EMPTY;
            Item item = BuiltInRegistries.ITEM.byId(buf.readVarInt());
            DataComponentPatch patch = DataComponentPatch.STREAM_CODEC.decode(buf);
            ItemStack s = new ItemStack(item, count);
            s.applyComponents(patch);
            return s;
        }
        @Override public void encode(RegistryFriendlyByteBuf buf, ItemStack s) {
            if (s.isEmpty()) { buf.writeVarInt(0); return; }
            buf.writeVarInt(s.getCount());
            buf.writeVarInt(BuiltInRegistries.ITEM.getId(s.getItem()));
            DataComponentPatch.STREAM_CODEC.encode(buf, s.getComponentsPatch());
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override public ItemStack decode(RegistryFriendlyByteBuf buf) {
            ItemStack s = OPTIONAL_STREAM_CODEC.decode(buf);
            // Vanilla throws DecoderException here, and EncoderException on encode, not
            // IllegalArgumentException.
            if (s.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
            return s;
        }
        @Override public void encode(RegistryFriendlyByteBuf buf, ItemStack s) {
            if (s.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
            OPTIONAL_STREAM_CODEC.encode(buf, s);
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> OPTIONAL_LIST_STREAM_CODEC = new StreamCodec<>() {
        @Override public List<ItemStack> decode(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            List<ItemStack> out = new ArrayList<>(n);
            for (int i = 0; i < n; i++) out.add(OPTIONAL_STREAM_CODEC.decode(buf));
            return out;
        }
        @Override public void encode(RegistryFriendlyByteBuf buf, List<ItemStack> list) {
            buf.writeVarInt(list.size());
            for (ItemStack s : list) OPTIONAL_STREAM_CODEC.encode(buf, s);
        }
    };

    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    @Nullable private final Item item;
    private int count;
    /** Changes against the item's defaults: a present Optional sets, an empty one removes. */
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(Holder<Item> item) { this(item.value(), 1); }
    public ItemStack(Holder<Item> item, int count) { this(item.value(), count); }
    public ItemStack(Holder<Item> item, int count, DataComponentPatch components) {
        this(item.value(), count);
        applyComponents(components);
    }
    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    // ---- identity and count ----
    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Holder<Item> getItemHolder() { return getItem().builtInRegistryHolder(); }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void limitSize(int max) { if (!isEmpty() && count > max) setCount(max); }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    public void consume(int n, @Nullable net.minecraft.world.entity.LivingEntity entity) {
        if (!(entity instanceof Player p) || !p.hasInfiniteMaterials()) shrink(n);
    }

    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack out = copyWithCount(k);
        shrink(k);
        return out;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, count);
        s.patch.putAll(patch);
        return s;
    }
    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack s = copy();
        s.setCount(n);
        return s;
    }
    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack s = copy();
        setCount(0);
        return s;
    }

    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return getItem().builtInRegistryHolder().is(tag); }
    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }
    public boolean is(Predicate<Holder<Item>> pred) { return pred.test(getItemHolder()); }
    public boolean is(net.minecraft.core.HolderSet<Item> set) { return set.contains(getItemHolder()); }
    public Stream<TagKey<Item>> getTags() { return getItem().builtInRegistryHolder().tags(); }

    public boolean isItemEnabled(FeatureFlagSet flags) { return isEmpty() || getItem().isEnabled(flags); }

    // ---- data components ----
    /** The item's default value for a component (the "prototype"). */
    @Nullable @SuppressWarnings("unchecked")
    private <T> T prototype(DataComponentType<T> type) {
        if (isEmpty()) return null;
        Item it = item;
        if (type == DataComponents.MAX_STACK_SIZE) return (T) Integer.valueOf(it.maxStackSize);
        if (it.maxDamage > 0) {
            if (type == DataComponents.MAX_DAMAGE) return (T) Integer.valueOf(it.maxDamage);
            if (type == DataComponents.DAMAGE) return (T) Integer.valueOf(0);
        }
        if (type == DataComponents.RARITY) return (T) it.getRarity();
        return it.components().get(type);
    }

    private List<DataComponentType<?>> prototypeTypes() {
        List<DataComponentType<?>> out = new ArrayList<>();
        if (isEmpty()) return out;
        out.add(DataComponents.MAX_STACK_SIZE);
        if (item.maxDamage > 0) { out.add(DataComponents.MAX_DAMAGE); out.add(DataComponents.DAMAGE); }
        out.add(DataComponents.RARITY);
        out.addAll(item.components().keySet());
        return out;
    }

    @Nullable @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> p = patch.get(type);
        if (p != null) return (T) p.orElse(null);
        return (T) prototype(type);
    }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }
    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) return null;
        @SuppressWarnings("unchecked") DataComponentType<Object> t = (DataComponentType<Object>) type;
        Object old = get(t);
        if (value == null) { remove(t); return cast(old); }
        if (Objects.equals(prototype(t), value)) patch.remove(t);
        else patch.put(t, Optional.of(value));
        return cast(old);
    }
    @SuppressWarnings("unchecked") private static <T> T cast(Object o) { return (T) o; }

    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) return null;
        T old = get(type);
        if (prototype(type) != null) patch.put(type, Optional.empty());
        else patch.remove(type);
        return old;
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> f) {
        T v = f.apply(getOrDefault(type, fallback));
        set(type, v);
        return v;
    }
    public <T, U> T update(DataComponentType<T> type, T fallback, U arg, java.util.function.BiFunction<T, U, T> f) {
        T v = f.apply(getOrDefault(type, fallback), arg);
        set(type, v);
        return v;
    }

    /**
     * Builds a new snapshot map on each call, so later set or remove calls do not show in it;
     * vanilla returns the stack's live patched map.
     */
    public DataComponentMap getComponents() {
        DataComponentMap.Builder b = DataComponentMap.builder();
        for (DataComponentType<?> t : prototypeTypes()) putMap(b, t, prototype(t));
        for (var e : patch.entrySet()) if (e.getValue().isPresent()) putMap(b, e.getKey(), e.getValue().get());
        DataComponentMap full = b.build();
        // drop removed defaults
        if (patch.values().stream().noneMatch(Optional::isEmpty)) return full;
        DataComponentMap.Builder b2 = DataComponentMap.builder();
        for (DataComponentType<?> t : full.keySet()) if (has(t)) putMap(b2, t, get(t));
        return b2.build();
    }
    private static <T> void putMap(DataComponentMap.Builder b, DataComponentType<T> t, Object v) {
        if (v != null) b.set(t, cast(v));
    }

    public DataComponentPatch getComponentsPatch() {
        if (patch.isEmpty()) return DataComponentPatch.EMPTY;
        DataComponentPatch.Builder b = DataComponentPatch.builder();
        for (var e : patch.entrySet()) {
            if (e.getValue().isPresent()) putPatch(b, e.getKey(), e.getValue().get());
            else b.remove(e.getKey());
        }
        return b.build();
    }
    private static <T> void putPatch(DataComponentPatch.Builder b, DataComponentType<T> t, Object v) { b.set(t, cast(v)); }

    public boolean isComponentsPatchEmpty() { return patch.isEmpty(); }

    public void applyComponents(DataComponentPatch changes) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : changes.entrySet()) {
            if (e.getValue().isPresent()) set(cast(e.getKey()), e.getValue().get());
            else remove(e.getKey());
        }
    }
    public void applyComponents(DataComponentMap components) {
        for (DataComponentType<?> t : components.keySet()) set(cast(t), components.get(t));
    }

    // ---- stack size / damage ----
    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }
    public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged()); }
    /**
     * Ignores the UNBREAKABLE component, which in vanilla makes an item not damageable.
     */
    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE); }
    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }
    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }
    public void setDamageValue(int v) { set(DataComponents.DAMAGE, Math.max(0, Math.min(v, getMaxDamage()))); }
    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }
    /** One more point of wear (none for creative players); a worn-out stack loses one item. */
    public void hurtAndBreak(int amount, net.minecraft.world.entity.LivingEntity entity,
                             net.minecraft.world.entity.EquipmentSlot slot) {
        // Ignores the slot and enchantments such as Unbreaking, and does not notify the entity on
        // break, unlike vanilla; the remaining items then get damage 0 instead of staying at the
        // broken value.
        if (!isDamageableItem() || amount <= 0 || (entity instanceof Player p && p.getAbilities().instabuild)) return;
        int damage = getDamageValue() + amount;
        if (damage < getMaxDamage()) { setDamageValue(damage); return; }
        shrink(1);
        if (!isEmpty()) setDamageValue(0);
    }

    // ---- names, tooltips, looks ----
    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        return getItem().getName(this);
    }
    public Component getDisplayName() {
        // Plain brackets around the hover name, with none of vanilla's rarity colour or item hover
        // event.
        return Component.literal("[").append(getHoverName()).append("]");
    }
    public boolean hasCustomHoverName() { return has(DataComponents.CUSTOM_NAME); }
    public String getDescriptionId() { return getItem().getDescriptionId(this); }
    public Rarity getRarity() { return getOrDefault(DataComponents.RARITY, Rarity.COMMON); }
    public boolean isEnchanted() {
        var e = get(DataComponents.ENCHANTMENTS);
        return e != null && !((net.minecraft.world.item.enchantment.ItemEnchantments) e).isEmpty();
    }
    public boolean hasFoil() { return getItem().isFoil(this); }
    public boolean isBarVisible() { return getItem().isBarVisible(this); }
    public int getBarWidth() { return getItem().getBarWidth(this); }
    public int getBarColor() { return getItem().getBarColor(this); }

    /**
     * Only the name, the item's own lines and the advanced-mode lines; vanilla also adds lines for
     * enchantments, attributes and other components, and its component count covers all
     * components, not only the patch.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        MutableComponent name = Component.empty().append(getHoverName()).withStyle(getRarity().color());
        if (hasCustomHoverName()) name.withStyle(ChatFormatting.ITALIC);
        lines.add(name);
        getItem().appendHoverText(this, context, lines, flag);
        if (flag.isAdvanced()) {
            if (isDamaged()) lines.add(Component.translatable("item.durability", getMaxDamage() - getDamageValue(), getMaxDamage()));
            lines.add(Component.literal(String.valueOf(BuiltInRegistries.ITEM.getKey(getItem()))).withStyle(ChatFormatting.DARK_GRAY));
            if (!patch.isEmpty()) lines.add(Component.translatable("item.components", patch.size()).withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }
    /**
     * Always empty here; vanilla asks the item for its tooltip image.
     */
    public Optional<TooltipComponent> getTooltipImage() { return Optional.empty(); }

    // ---- behaviour hooks ----
    public InteractionResult useOn(UseOnContext ctx) { return getItem().useOn(ctx); }
    public InteractionResult onItemUseFirst(UseOnContext ctx) { return getItem().onItemUseFirst(this, ctx); }
    public boolean doesSneakBypassUse(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos, Player player) {
        return isEmpty() || getItem().doesSneakBypassUse(this, level, pos, player);
    }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    /**
     * The amount is ignored; vanilla also awards the player's crafted-item statistic with it.
     */
    public void onCraftedBy(Level level, Player player, int amount) { getItem().onCraftedBy(this, level, player); }
    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) { getItem().inventoryTick(this, level, entity, slot, selected); }

    // ---- NeoForge extensions ----
    public ItemStack getCraftingRemainingItem() { return getItem().getCraftingRemainingItem(this); }
    public boolean hasCraftingRemainingItem() { return getItem().hasCraftingRemainingItem(this); }

    /** Furnace fuel value: the item's own override, else a small vanilla table. */
    public int getBurnTime(@Nullable RecipeType<?> type) {
        if (isEmpty()) return 0;
        int own = getItem().getBurnTime(this, type);
        if (own >= 0) return own;
        // A fixed list of vanilla ids stands in for NeoForge's furnace fuel data map and burn-time
        // event, so an item outside the minecraft namespace burns only through its own override.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(getItem());
        if (id == null || !id.getNamespace().equals("minecraft")) return 0;
        String p = id.getPath();
        switch (p) {
            case "coal", "charcoal": return 1600;
            case "coal_block": return 16000;
            case "lava_bucket": return 20000;
            case "blaze_rod": return 2400;
            case "dried_kelp_block": return 4001;
            case "stick", "bamboo": return p.equals("stick") ? 100 : 50;
            default:
                // Matching on name suffix gives every slab 150 and all planks, logs and wood 300,
                // stone slabs and crimson or warped planks included, which are not fuel in vanilla
                // or NeoForge.
                if (p.endsWith("_planks") || p.endsWith("_log") || p.endsWith("_wood") || p.equals("crafting_table") || p.equals("chest")) return 300;
                if (p.endsWith("_slab")) return 150;
                return 0;
        }
    }

    @Nullable
    public <T, C> T getCapability(ItemCapability<T, C> cap, @Nullable C context) { return cap.getCapability(this, context); }
    @Nullable
    public <T> T getCapability(ItemCapability<T, Void> cap) { return cap.getCapability(this, null); }

    // ---- equality ----
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.patch.equals(b.patch);
    }
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }
    public static boolean listMatches(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (!matches(a.get(i), b.get(i))) return false;
        return true;
    }
    public static int hashItemAndComponents(@Nullable ItemStack s) {
        if (s == null) return 0;
        return 31 * s.getItem().hashCode() + (s.isEmpty() ? 0 : s.patch.hashCode());
    }
    public static int hashStackList(List<ItemStack> list) {
        int h = 0;
        for (ItemStack s : list) h = h * 31 + hashItemAndComponents(s);
        return h;
    }

    // ---- NBT ----
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        // The registries argument is ignored and plain NbtOps is used; vanilla encodes with
        // registry-aware ops built from it.
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return CODEC.encode(this, NbtOps.INSTANCE, prefix).getOrThrow();
    }
    public Tag saveOptional(HolderLookup.Provider registries) { return isEmpty() ? new CompoundTag() : save(registries); }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        // Registries are unused here too, and a failed parse is not logged as vanilla does.
        return CODEC.parse(NbtOps.INSTANCE, tag).result().filter(s -> !s.isEmpty());
    }
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
