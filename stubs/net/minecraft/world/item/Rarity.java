// Stand-in for Minecraft 1.21.1's Rarity: item rarity with its name colour.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import net.minecraft.ChatFormatting;
import net.minecraft.util.StringRepresentable;

public enum Rarity implements StringRepresentable {
    COMMON(0, "common", ChatFormatting.WHITE),
    UNCOMMON(1, "uncommon", ChatFormatting.YELLOW),
    RARE(2, "rare", ChatFormatting.AQUA),
    EPIC(3, "epic", ChatFormatting.LIGHT_PURPLE);

    public static final Codec<Rarity> CODEC = StringRepresentable.fromEnum(Rarity::values);
    public static final net.minecraft.network.codec.StreamCodec<io.netty.buffer.ByteBuf, Rarity> STREAM_CODEC = new net.minecraft.network.codec.StreamCodec<>() {
        // An out-of-range id throws here; vanilla maps it to COMMON.
        @Override public Rarity decode(io.netty.buffer.ByteBuf buf) { return values()[net.minecraft.network.VarInt.read(buf)]; }
        @Override public void encode(io.netty.buffer.ByteBuf buf, Rarity r) { net.minecraft.network.VarInt.write(buf, r.id); }
    };

    private final int id;
    private final String name;
    private final ChatFormatting color;

    Rarity(int id, String name, ChatFormatting color) { this.id = id; this.name = name; this.color = color; }

    public int id() { return id; }
    public ChatFormatting color() { return color; }
    public ChatFormatting getStyleModifier() { return color; }
    @Override public String getSerializedName() { return name; }
}
