// Stand-in for Minecraft 1.21.1's ItemEnchantments: enchantment levels on an item (by enchantment id; no enchantment effects here).
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of(), true);

    private static final Codec<Map<ResourceLocation, Integer>> LEVELS_CODEC = Codec.unboundedMap(ResourceLocation.CODEC, Codec.intRange(1, 255));
    private static final Codec<ItemEnchantments> FULL_CODEC = RecordCodecBuilder.create(i -> i.group(
            LEVELS_CODEC.fieldOf("levels").forGetter(e -> e.levels),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(e -> e.showInTooltip)
    ).apply(i, ItemEnchantments::new));
    public static final Codec<ItemEnchantments> CODEC = Codec.withAlternative(FULL_CODEC, LEVELS_CODEC, m -> new ItemEnchantments(m, true));

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemEnchantments> STREAM_CODEC = new StreamCodec<>() {
        @Override public ItemEnchantments decode(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            Map<ResourceLocation, Integer> m = new LinkedHashMap<>();
            // Enchantments travel by resource-location id here; the game's stream codec sends them
            // as enchantment registry holders.
            for (int i = 0; i < n; i++) m.put(buf.readResourceLocation(), buf.readVarInt());
            return new ItemEnchantments(m, buf.readBoolean());
        }
        @Override public void encode(RegistryFriendlyByteBuf buf, ItemEnchantments e) {
            buf.writeVarInt(e.levels.size());
            e.levels.forEach((k, v) -> { buf.writeResourceLocation(k); buf.writeVarInt(v); });
            buf.writeBoolean(e.showInTooltip);
        }
    };

    private final Map<ResourceLocation, Integer> levels;
    private final boolean showInTooltip;

    public ItemEnchantments(Map<ResourceLocation, Integer> levels, boolean showInTooltip) {
        // The game's constructor throws for a level below 0 or above 255; this stub stores any
        // level it is given.
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
        this.showInTooltip = showInTooltip;
    }

    public int getLevel(ResourceLocation enchantment) { return levels.getOrDefault(enchantment, 0); }
    public Set<ResourceLocation> keySet() { return levels.keySet(); }
    public Set<Map.Entry<ResourceLocation, Integer>> entrySet() { return levels.entrySet(); }
    public int size() { return levels.size(); }
    public boolean isEmpty() { return levels.isEmpty(); }
    public ItemEnchantments withTooltip(boolean show) { return new ItemEnchantments(levels, show); }

    @Override public boolean equals(Object o) { return this == o || o instanceof ItemEnchantments e && e.levels.equals(levels) && e.showInTooltip == showInTooltip; }
    @Override public int hashCode() { return 31 * levels.hashCode() + (showInTooltip ? 1 : 0); }
    @Override public String toString() { return "ItemEnchantments{" + levels + ", showInTooltip=" + showInTooltip + "}"; }
}
