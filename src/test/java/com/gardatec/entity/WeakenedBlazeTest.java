/*
 * Checks the weakened blaze's health, attack and fireball damage, and the Weakened Soul's use on
 * spawners, each test in its own host. Fireball damage is measured as health lost by the player.
 * Spawner changes are read from the spawner's display entity.
 */
package com.gardatec.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.Gardatec;
import com.gardatec.registry.ModEntities;
import com.gardatec.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 25: weakened blaze (attributes, halved fireballs, spawn egg) and the blaze spawner turned by a Weakened Soul. */
class WeakenedBlazeTest {
    /**
     * JUnit builds a new instance for each test method, so each test boots its own host.
     */
    Host host = Host.boot();

    /**
     * Nothing is fired: a still fireball is built and its hit on the player is called directly,
     * and the health lost is the damage.
     */
    float fireballHit(LivingEntity shooter) {
        float before = host.player.getHealth();
        new SmallFireball(host.level, shooter, Vec3.ZERO).onHitEntity(new EntityHitResult(host.player));
        return before - host.player.getHealth();
    }

    @Test
    void spawnEggAttributesAndHalvedFireballs() {
        BlockPos floor = BlockPos.ZERO;
        host.level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        // Uses the spawn egg on a stone floor, then finds the blaze within 3 blocks of it.
        host.use(floor, Direction.UP, new ItemStack(ModItems.WEAKENED_BLAZE_SPAWN_EGG.get()));
        WeakenedBlaze blaze = host.level.getEntitiesOfClass(WeakenedBlaze.class, new AABB(floor).inflate(3)).get(0);
        assertEquals(10, blaze.getMaxHealth());
        assertEquals(3, blaze.getAttributeValue(Attributes.ATTACK_DAMAGE));
        // 2.5 is half the 5 that a vanilla blaze's fireball deals to the same player.
        assertEquals(2.5f, fireballHit(blaze));
        assertEquals(5f, fireballHit(EntityType.BLAZE.create(host.level)));
    }

    @Test
    void weakenedSoulTurnsOnlyABlazeSpawner() {
        BlockPos pos = new BlockPos(0, 1, 0);
        host.level.setBlock(pos, Blocks.SPAWNER.defaultBlockState(), 3);
        SpawnerBlockEntity spawner = (SpawnerBlockEntity) host.level.getBlockEntity(pos);
        spawner.setEntityId(EntityType.ARMOR_STAND, host.level.getRandom());
        ItemStack souls = new ItemStack(ModItems.WEAKENED_SOUL.get(), 3);
        // A spawner set to armor stands is left alone, and the soul stack stays at 3.
        host.use(pos, Direction.UP, souls);
        assertEquals(3, souls.getCount());
        spawner.setEntityId(EntityType.BLAZE, host.level.getRandom());
        // On a blaze spawner one soul is used, taking the stack from 3 to 2, and the spawner now
        // shows a weakened blaze.
        host.use(pos, Direction.UP, souls);
        assertEquals(ModEntities.WEAKENED_BLAZE.get(), spawner.getSpawner().getOrCreateDisplayEntity(host.level, pos).getType());
        assertEquals(2, souls.getCount());
        assertTrue(host.player.getAdvancements().isDone(Gardatec.id("scorched_spawner")));
        // Creative players keep the soul.
        spawner.setEntityId(EntityType.BLAZE, host.level.getRandom());
        // With instabuild on, the spawner still turns, but the count stays at 2.
        host.player.getAbilities().instabuild = true;
        host.use(pos, Direction.UP, souls);
        assertEquals(2, souls.getCount());
        assertEquals(ModEntities.WEAKENED_BLAZE.get(), spawner.getSpawner().getOrCreateDisplayEntity(host.level, pos).getType());
    }
}
