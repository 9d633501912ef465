// Stand-in for Minecraft 1.21.1's BaseSpawner: what a spawner spawns (saved as SpawnData); no spawning happens here.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public abstract class BaseSpawner {
    private SpawnData nextSpawnData = new SpawnData();
    @Nullable private Entity displayEntity;
    public int spawnDelay = 20;

    public void setEntityId(EntityType<?> type, @Nullable Level level, RandomSource random, BlockPos pos) {
        CompoundTag entity = new CompoundTag();
        entity.putString("id", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type)));
        setNextSpawnData(level, pos, new SpawnData(entity));
    }

    protected void setNextSpawnData(@Nullable Level level, BlockPos pos, SpawnData data) {
        nextSpawnData = data;
        displayEntity = null;
    }

    /** Host/test view of the spawner's entity id (the "id" in its SpawnData), or null. */
    @Nullable
    public ResourceLocation getEntityIdStandIn() {
        return ResourceLocation.tryParse(nextSpawnData.entityToSpawn().getString("id"));
    }

    /** The entity the spawner shows (made from its SpawnData id), or null when there is none. */
    @Nullable
    public Entity getOrCreateDisplayEntity(Level level, BlockPos pos) {
        if (displayEntity == null) {
            ResourceLocation id = getEntityIdStandIn();
            EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
            displayEntity = type == null ? null : type.create(level);
        }
        return displayEntity;
    }

    public void clientTick(Level level, BlockPos pos) {}

    public void serverTick(net.minecraft.server.level.ServerLevel level, BlockPos pos) {}

    public void load(@Nullable Level level, BlockPos pos, CompoundTag tag) {
        // Reads only Delay and the SpawnData entity tag; the game also loads spawn potentials, min
        // and max delay, spawn count, nearby-entity cap and the player and spawn ranges.
        spawnDelay = tag.getShort("Delay");
        if (tag.contains("SpawnData", Tag.TAG_COMPOUND)) {
            CompoundTag data = tag.getCompound("SpawnData");
            setNextSpawnData(level, pos, new SpawnData(data.getCompound("entity").copy()));
        }
    }

    public CompoundTag save(CompoundTag tag) {
        tag.putShort("Delay", (short) spawnDelay);
        CompoundTag data = new CompoundTag();
        data.put("entity", nextSpawnData.entityToSpawn().copy());
        tag.put("SpawnData", data);
        return tag;
    }

    /**
     * Always false here; the game gives true for event id 1.
     */
    public boolean onEventTriggered(@Nullable Level level, int id) { return false; }

    public abstract void broadcastEvent(Level level, BlockPos pos, int id);
}
