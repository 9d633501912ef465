package com.gardatec.contract;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.Tags;

/**
 * An item tag the network is asked to keep {@code count} of in stock.
 */
public record StandingOrder(TagKey<Item> tag, int count) {
    /** Upper bound for {@code count}. */
    public static final int MAX_COUNT = 64;

    /**
     * count is decoded as a raw int; the constructor then clamps it.
     */
    public static final Codec<StandingOrder> CODEC = RecordCodecBuilder.create(fields -> fields.group(
        TagKey.codec(Registries.ITEM).fieldOf("tag").forGetter(StandingOrder::tag),
        Codec.INT.fieldOf("count").forGetter(StandingOrder::count)
    ).apply(fields, StandingOrder::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, StandingOrder> STREAM_CODEC =
        StreamCodec.ofMember(StandingOrder::write, StandingOrder::read);

    public StandingOrder {
        // Every path clamps to 1..MAX_COUNT: decoding, read() and of(). For example, 0 becomes 1
        // and 100 becomes 64.
        count = Math.max(1, Math.min(MAX_COUNT, count));
    }

    /** By tag id. */
    public static StandingOrder of(ResourceLocation tag, int count) {
        return new StandingOrder(TagKey.create(Registries.ITEM, tag), count);
    }

    /**
     * The tag's display name: its translation when one exists, otherwise {@code #} and the tag id.
     */
    public static Component tagName(TagKey<Item> tag) {
        return Component.translatableWithFallback(
            Tags.getTagTranslationKey(tag),
            "#" + tag.location());
    }

    /** Name from the string id; an unparsable id shows as typed. */
    public static Component tagName(String tagId) {
        ResourceLocation id = ResourceLocation.tryParse(tagId);
        // tryParse gives null for an invalid id, which then shows as typed with a leading #.
        return id == null ? Component.literal("#" + tagId) : tagName(TagKey.create(Registries.ITEM, id));
    }

    /** Whether {@code stack} is what this order keeps in stock. */
    public boolean matches(ItemStack stack) {
        // An empty stack never matches.
        return !stack.isEmpty() && stack.is(tag);
    }

    private void write(RegistryFriendlyByteBuf buf) {
        // Wire order is the tag id, then the varint count; read() must follow the same order.
        buf.writeResourceLocation(tag.location());
        buf.writeVarInt(count);
    }

    private static StandingOrder read(RegistryFriendlyByteBuf buf) {
        return of(buf.readResourceLocation(), buf.readVarInt());
    }
}
