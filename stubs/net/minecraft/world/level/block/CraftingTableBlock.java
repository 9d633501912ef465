// Stand-in for Minecraft 1.21.1's CraftingTableBlock: a plain block (its crafting screen is not opened here).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CraftingTableBlock extends Block {
    public static final MapCodec<CraftingTableBlock> CODEC = simpleCodec(CraftingTableBlock::new);

    public CraftingTableBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<? extends CraftingTableBlock> codec() { return CODEC; }
}
