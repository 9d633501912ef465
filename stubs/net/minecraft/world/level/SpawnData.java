// Stand-in for Minecraft 1.21.1's SpawnData: the entity (as NBT with an "id") a spawner makes next.
package net.minecraft.world.level;

import net.minecraft.nbt.CompoundTag;

public record SpawnData(CompoundTag entityToSpawn) {
    public SpawnData() { this(new CompoundTag()); }

    public CompoundTag getEntityToSpawn() { return entityToSpawn; }
}
