package com.gardatec.worldgen;

import com.mojang.serialization.MapCodec;
import com.gardatec.registry.ModStructures;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * A structure that only starts on dry land: no generation point where the surface at the
 * chunk centre is a fluid (sea, lake, lava).
 */
public class DryLandStructure extends Structure {
    /** Only the common structure settings; no fields of its own. */
    public static final MapCodec<DryLandStructure> CODEC = simpleCodec(DryLandStructure::new);

    public DryLandStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        // The topmost block of the generated column, fluids included.
        int y = context.chunkGenerator().getFirstOccupiedHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        BlockState surface = context.chunkGenerator()
                .getBaseColumn(x, z, context.heightAccessor(), context.randomState()).getBlock(y);
        if (!surface.getFluidState().isEmpty()) return Optional.empty();
        // Stands on the surface block; it adds no pieces of its own.
        return Optional.of(new Structure.GenerationStub(new BlockPos(x, y + 1, z), builder -> {}));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.DRY_LAND.get();
    }
}
