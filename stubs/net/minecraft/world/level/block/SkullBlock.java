// Stand-in for Minecraft 1.21.1's SkullBlock: a standing mob head with a 16-step ROTATION.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SkullBlock extends AbstractSkullBlock {
    /**
     * Every decoded head is a skeleton head here; Minecraft's codec reads and writes the head's
     * type.
     */
    public static final MapCodec<SkullBlock> CODEC = simpleCodec(p -> new SkullBlock(Types.SKELETON, p));
    public static final IntegerProperty ROTATION = BlockStateProperties.ROTATION_16;
    protected static final VoxelShape SHAPE = Block.box(4, 0, 4, 12, 8, 12);

    public SkullBlock(Type type, BlockBehaviour.Properties properties) {
        super(type, properties);
        registerDefaultState(defaultBlockState().setValue(ROTATION, 0));
    }

    @Override
    public MapCodec<? extends SkullBlock> codec() { return CODEC; }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        int rot = Math.floorMod(Math.round((context.getRotation() + 180.0F) * 16.0F / 360.0F), 16);
        return defaultBlockState().setValue(ROTATION, rot);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(ROTATION, rotation.rotate(state.getValue(ROTATION), 16));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(ROTATION);
    }

    public interface Type extends StringRepresentable {}

    public enum Types implements Type {
        SKELETON("skeleton"), WITHER_SKELETON("wither_skeleton"), PLAYER("player"), ZOMBIE("zombie"),
        CREEPER("creeper"), PIGLIN("piglin"), DRAGON("dragon");

        private final String name;

        Types(String name) { this.name = name; }

        @Override public String getSerializedName() { return name; }
    }
}
