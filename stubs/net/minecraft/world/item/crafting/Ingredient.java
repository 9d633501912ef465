// Stand-in for Minecraft 1.21.1's Ingredient: a set of accepted items (item ids and item tags), with its JSON and network codecs.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private final List<Value> values;
    @Nullable private ItemStack[] itemStacks;

    private Ingredient(List<? extends Value> values) { this.values = List.copyOf(values); }

    // ---- construction ----
    public static Ingredient fromValues(Stream<? extends Value> values) {
        List<? extends Value> list = values.toList();
        return list.isEmpty() ? EMPTY : new Ingredient(list);
    }
    public static Ingredient of() { return EMPTY; }
    public static Ingredient of(ItemLike... items) { return of(Arrays.stream(items).map(ItemStack::new)); }
    public static Ingredient of(ItemStack... stacks) { return of(Arrays.stream(stacks)); }
    public static Ingredient of(Stream<ItemStack> stacks) {
        return fromValues(stacks.filter(s -> !s.isEmpty()).map(ItemValue::new));
    }
    public static Ingredient of(TagKey<Item> tag) { return fromValues(Stream.of(new TagValue(tag))); }

    // ---- queries ----
    /** Every accepted stack (tags resolved against the current tag data). */
    public ItemStack[] getItems() {
        // Minecraft caches whatever the first call resolves and drops duplicate stacks only by
        // identity. This stub keeps one stack per item and caches only when there are no tags.
        ItemStack[] cached = itemStacks;
        if (cached != null) return cached;
        {
            Set<Item> seen = new LinkedHashSet<>();
            List<ItemStack> out = new ArrayList<>();
            for (Value v : values)
                for (ItemStack s : v.getItems())
                    if (seen.add(s.getItem())) out.add(s);
            cached = out.toArray(ItemStack[]::new);
            // tag contents may still change (tags load after recipes can be built), so only plain item lists are kept
            if (values.stream().allMatch(v -> v instanceof ItemValue)) itemStacks = cached;
        }
        return cached;
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        for (Value v : values) if (v.test(stack)) return true;
        return false;
    }

    public boolean isEmpty() { return values.isEmpty(); }
    public boolean hasNoItems() { return isEmpty() || getItems().length == 0; }
    public boolean isSimple() { return true; }
    public List<Value> values() { return values; }

    /** Host: forget resolved tag contents (after tags change). */
    public void invalidate() { itemStacks = null; }

    @Override public boolean equals(Object o) { return o instanceof Ingredient i && i.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return "Ingredient" + values; }

    // ---- values ----
    public interface Value {
        List<ItemStack> getItems();
        boolean test(ItemStack stack);
    }

    public record ItemValue(ItemStack item) implements Value {
        static final Codec<ItemValue> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(v -> v.item().getItem())
        ).apply(i, item -> new ItemValue(new ItemStack(item))));

        @Override public List<ItemStack> getItems() { return List.of(item); }
        @Override public boolean test(ItemStack stack) { return stack.is(item.getItem()); }
        @Override public boolean equals(Object o) { return o instanceof ItemValue v && v.item.getItem() == item.getItem() && v.item.getCount() == item.getCount(); }
        @Override public int hashCode() { return item.getItem().hashCode(); }
    }

    public record TagValue(TagKey<Item> tag) implements Value {
        static final Codec<TagValue> CODEC = RecordCodecBuilder.create(i -> i.group(
                TagKey.codec(Registries.ITEM).fieldOf("tag").forGetter(TagValue::tag)
        ).apply(i, TagValue::new));

        @Override public List<ItemStack> getItems() {
            // An empty tag gives an empty list here, unlike NeoForge, which lists one barrier
            // stack named after the empty tag.
            List<ItemStack> out = new ArrayList<>();
            for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) out.add(new ItemStack(h));
            return out;
        }
        @Override public boolean test(ItemStack stack) { return stack.is(tag); }
    }

    // ---- codecs ----
    private static final Codec<Value> VALUE_CODEC = Codec.xor(ItemValue.CODEC, TagValue.CODEC).xmap(
            e -> e.map(v -> (Value) v, v -> (Value) v),
            v -> v instanceof TagValue t ? Either.right(t) : Either.left((ItemValue) v));

    /**
     * Only item and tag entries decode here, unlike NeoForge's ingredient codec, which also
     * accepts custom ingredient types picked by a type field.
     */
    private static Codec<Ingredient> codec(boolean allowEmpty) {
        Codec<List<Value>> list = VALUE_CODEC.listOf().flatXmap(
                l -> !allowEmpty && l.isEmpty() ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(l),
                l -> !allowEmpty && l.isEmpty() ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(l));
        return Codec.either(list, VALUE_CODEC).xmap(
                e -> e.map(l -> l.isEmpty() ? EMPTY : new Ingredient(l), v -> new Ingredient(List.of(v))),
                ing -> ing.values.size() == 1 ? Either.right(ing.values.get(0)) : Either.left(ing.values));
    }

    public static final Codec<Ingredient> CODEC = codec(true);
    public static final Codec<Ingredient> CODEC_NONEMPTY = codec(false);
    public static final Codec<List<Ingredient>> LIST_CODEC = CODEC.listOf();
    public static final Codec<List<Ingredient>> LIST_CODEC_NONEMPTY = CODEC_NONEMPTY.listOf();

    /** Network form: the resolved stacks. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = new StreamCodec<>() {
        @Override public Ingredient decode(RegistryFriendlyByteBuf buf) {
            List<ItemStack> stacks = ItemStack.OPTIONAL_LIST_STREAM_CODEC.decode(buf);
            return of(stacks.stream());
        }
        @Override public void encode(RegistryFriendlyByteBuf buf, Ingredient ing) {
            ItemStack.OPTIONAL_LIST_STREAM_CODEC.encode(buf, Arrays.asList(ing.getItems()));
        }
    };

    public static NonNullList<Ingredient> listOf(List<Ingredient> list) {
        NonNullList<Ingredient> out = NonNullList.create();
        out.addAll(list);
        return out;
    }
}
