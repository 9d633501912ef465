// Stand-in for Minecraft 1.21.1's Structure: decides where in a chunk a structure would start (no pieces are placed).
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        // Reads no fields and always builds empty settings. Vanilla simpleCodec decodes the
        // settings.
        return MapCodec.unit(() -> factory.apply(new StructureSettings()));
    }

    public StructureSettings settings() { return settings; }

    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        // There is no biome check here. Vanilla also drops a point whose biome is not among the
        // structure's biomes.
        return findGenerationPoint(context);
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** Biomes, spawn overrides, step and terrain adaptation of the game are left out. */
    public record StructureSettings() {}

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, RandomState randomState,
                                    ChunkPos chunkPos, LevelHeightAccessor heightAccessor, long seed) {}

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
        public StructurePiecesBuilder getPiecesBuilder() {
            StructurePiecesBuilder b = new StructurePiecesBuilder();
            generator.accept(b);
            return b;
        }
    }
}
