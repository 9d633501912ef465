/*
 * Handles a right-click on a block for the whole game. When the held item is a Weakened Soul and
 * the block is a spawner whose display entity is a blaze, the server changes what it spawns, sends
 * the change to clients, plays a sound, takes one soul from non-creative players and grants an
 * advancement. Both sides then cancel the event.
 */
package com.gardatec.entity;

import com.gardatec.GardatecAdvancements;
import com.gardatec.registry.ModEntities;
import com.gardatec.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * A Weakened Soul used on a blaze spawner turns it into a Weakened Blaze spawner.
 */
public final class BlazeSpawnerConversion {

    private BlazeSpawnerConversion() {}

    /**
     * Returns early, leaving the event alone, for any other item, any block without a spawner
     * entity, or a spawner showing no blaze.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        if (!stack.is(ModItems.WEAKENED_SOUL.get())) return;
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        if (!(level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner)) return;
        // Only a spawner that spawns plain blazes converts; its display entity says what it spawns.
        Entity shown = spawner.getSpawner().getOrCreateDisplayEntity(level, pos);
        if (shown == null || shown.getType() != EntityType.BLAZE) return;
        if (!level.isClientSide) {
            Player player = event.getEntity();
            spawner.setEntityId(ModEntities.WEAKENED_BLAZE.get(), level.getRandom());
            // Marking the spawner changed gets the new entity saved, and the block update sends
            // the new spawn data to clients.
            spawner.setChanged();
            BlockState state = level.getBlockState(pos);
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 1.0F, 0.8F);
            // Creative players keep the soul.
            if (!player.getAbilities().instabuild) stack.shrink(1);
            GardatecAdvancements.award(player, GardatecAdvancements.SCORCHED_SPAWNER);
        }
        // Cancelling stops any other handling of this click. The result is success on the client,
        // so the hand swings, and consume on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
    }
}
