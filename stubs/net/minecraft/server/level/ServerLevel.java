// Stand-in for Minecraft 1.21.1's ServerLevel: the server's level; mirrors block states and block entity data to the client level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;

import standin.Sides;

public class ServerLevel extends Level {
    @Nullable private final MinecraftServer server;

    public ServerLevel(@Nullable MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, false);
        this.server = server;
    }

    /** The overworld of the given server. */
    public ServerLevel(@Nullable MinecraftServer server) { this(server, Level.OVERWORLD, DimensionType.OVERWORLD); }

    @Override @Nullable public MinecraftServer getServer() { return server; }

    @Override
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return server != null ? server.getRecipeManager() : super.getRecipeManager();
    }

    public long getSeed() { return 0L; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return 0;
    }

    // ---- client mirror ----

    /** The client's view of this level, when the host has one for the same dimension. */
    @Nullable
    private Level clientTwin() {
        Level c = Sides.clientLevel;
        return c != null && c != this && c.dimension().equals(dimension()) ? c : null;
    }

    /** Every stored state reaches the client level at once; a new block entity's data follows (now and with the next client tick). */
    @Override
    protected void onBlockStateSet(BlockPos pos, BlockState old, BlockState state, boolean newBlockEntity) {
        Level client = clientTwin();
        if (client == null) return;
        client.setBlock(pos, state, Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
        if (newBlockEntity) {
            pushUpdateTag(client, pos);
            Sides.toClient.add(() -> { Level c = clientTwin(); if (c != null) pushUpdateTag(c, pos); });
        }
    }

    private void pushUpdateTag(Level client, BlockPos pos) {
        BlockEntity be = getBlockEntity(pos);
        BlockEntity twin = client.getBlockEntity(pos);
        BlockState state = client.getBlockState(pos);
        if (be != null && twin == null && state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock eb) {
            twin = eb.newBlockEntity(pos, state);
            if (twin != null) client.setBlockEntity(twin);
        }
        if (be != null && twin != null && twin.getType() == be.getType()) {
            twin.handleUpdateTag(be.getUpdateTag(registryAccess()), client.registryAccess());
        }
    }

    /** Sends the block entity's update packet (if it makes one) to the client twin, as the game does. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        Level client = clientTwin();
        if (client == null) return;
        if (client.getBlockState(pos) != getBlockState(pos)) client.setBlock(pos, getBlockState(pos), Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
        BlockEntity be = getBlockEntity(pos);
        if (be == null) return;
        Packet<?> packet = be.getUpdatePacket();
        BlockEntity twin = client.getBlockEntity(pos);
        if (packet instanceof ClientboundBlockEntityDataPacket data && twin != null && twin.getType() == be.getType()) {
            twin.onDataPacket(data, client.registryAccess());
        }
    }

    // ---- chunks (host) ----

    /** Host: unloads the chunk here and in the client view (block entities get onChunkUnloaded, then setRemoved). */
    @Override
    public void unloadChunk(int cx, int cz) {
        super.unloadChunk(cx, cz);
        Level client = clientTwin();
        if (client != null) client.unloadChunk(cx, cz);
    }

    /** Host: loads the chunk again here, then sends it to the client view (states, block entities with their update tags). */
    @Override
    public void loadChunk(int cx, int cz) {
        super.loadChunk(cx, cz);
        Level client = clientTwin();
        if (client == null) return;
        client.loadChunk(cx, cz);
        LevelChunk chunk = getChunkIfLoaded(cx, cz);
        if (chunk == null) return;
        ChunkPos cp = new ChunkPos(cx, cz);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = getMinBuildHeight(); y < getMaxBuildHeight(); y++) {
            if (chunk.getSection(getSectionIndex(y)).hasOnlyAir()) { y |= 15; continue; }
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                p.set(cp.getMinBlockX() + x, y, cp.getMinBlockZ() + z);
                BlockState s = chunk.getBlockState(p);
                if (client.getBlockState(p) != s) client.setBlock(p.immutable(), s, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        for (BlockPos bp : List.copyOf(chunk.getBlockEntities().keySet())) pushUpdateTag(client, bp);
    }
}
