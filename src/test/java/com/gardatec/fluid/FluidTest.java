/*
 * Tests the pitch cask's fluid handling as item and as block, and tar's effects on mobs, on
 * players and on a scrying font's spirit. It also tests the fog that each fluid's client extension
 * sets. Each test runs in its own host. The tar test pours from a bucket, lets blazes tick in it,
 * and reads spirit from the font's block entity.
 */
package com.gardatec.fluid;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.item.PitchCaskItem;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModEntities;
import com.gardatec.registry.ModFluids;
import com.gardatec.registry.ModItems;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 22: pitch cask holds 8000 mB as block and item. Job 23: tar and essence (bucket, tar hazard, spirit, fog). */
class FluidTest {
    Host host = Host.boot();

    @Test
    void pitchCaskKeepsItsFluidAsItemAndBlock() {
        // A single cask takes at most 8000 mB, so an offer of 10000 fills 8000.
        ItemStack cask = new ItemStack(ModItems.PITCH_CASK.get());
        IFluidHandler item = cask.getCapability(Capabilities.FluidHandler.ITEM);
        assertEquals(8000, item.fill(new FluidStack(ModFluids.TAR.get(), 10000), FluidAction.EXECUTE));
        assertEquals(8000, PitchCaskItem.contents(cask).getAmount());
        ItemStack two = new ItemStack(ModItems.PITCH_CASK.get(), 2);
        // A stack of two casks takes no fluid at all.
        assertEquals(0, two.getCapability(Capabilities.FluidHandler.ITEM).fill(new FluidStack(ModFluids.TAR.get(), 1000), FluidAction.EXECUTE));

        BlockPos floor = BlockPos.ZERO, pos = floor.above();
        host.level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        // Placing the filled cask keeps its 8000 mB in the block. Draining 3000 leaves 5000, which
        // the broken block's drop carries.
        host.use(floor, Direction.UP, cask);
        IFluidHandler block = host.level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.NORTH);
        assertEquals(8000, block.getFluidInTank(0).getAmount());
        assertEquals(3000, block.drain(3000, FluidAction.EXECUTE).getAmount());
        host.level.destroyBlock(pos, true);
        ItemEntity drop = host.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).get(0);
        assertEquals(5000, PitchCaskItem.contents(drop.getItem()).getAmount());
        assertTrue(PitchCaskItem.contents(drop.getItem()).is(ModFluids.TAR.get()));
        drop.discard();
        host.level.setBlock(pos, ModBlocks.PITCH_CASK.get().defaultBlockState(), 3);
        host.level.destroyBlock(pos, true); // an empty cask drops a plain cask, stacking with new ones
        ItemStack empty = host.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).get(0).getItem();
        assertTrue(ItemStack.isSameItemSameComponents(empty, new ItemStack(ModItems.PITCH_CASK.get())));
    }

    /**
     * Spawns a weakened blaze at x on the stone row, z centred in the block.
     */
    Mob blaze(double x) {
        Mob mob = ModEntities.WEAKENED_BLAZE.get().create(host.level);
        mob.setPos(x, 1, 0.5);
        host.level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void tarPouredHarmsMobsAndAMobDyingInItFeedsTheFont() {
        // A stone row from x -1 to 4 carries the font, the poured tar and the blazes.
        for (int x = -1; x <= 4; x++) host.level.setBlock(new BlockPos(x, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        BlockPos fontPos = new BlockPos(0, 1, 0), tar = new BlockPos(3, 1, 0);
        host.level.setBlock(fontPos, ModBlocks.SCRYING_FONT.get().defaultBlockState(), 3);
        // Standing in block (3, 1, 0) and looking straight down, the player pours the tar there
        // and is left holding an empty bucket.
        host.player.setPos(3.5, 1, 0.5);
        host.player.setXRot(90);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TAR_BUCKET.get()));
        host.player.gameMode.rightClickAir();
        assertTrue(host.state(tar).getFluidState().is(ModFluids.TAR.get()));
        assertTrue(host.player.getMainHandItem().is(Items.BUCKET));

        host.level.setBlock(new BlockPos(9, 1, 0), ModBlocks.TAR.get().defaultBlockState(), 3); // tar no font reaches
        // mob stands in the poured tar, and stray stands in the tar at x 9.
        Mob mob = blaze(3.5), stray = blaze(9.5);
        // After 21 ticks the tar has poisoned and hurt the mob.
        host.tick(21);
        assertTrue(mob.hasEffect(MobEffects.POISON));
        assertTrue(mob.getHealth() < mob.getMaxHealth());
        // 400 more ticks are enough for the tar to kill both blazes.
        host.tick(400);
        assertFalse(mob.isAlive() || stray.isAlive());
        assertEquals(10, ((ScryingFontBlockEntity) host.level.getBlockEntity(fontPos)).spirit()); // max health 10 x 1 spirit, once
        // With tar-soaked planks east of the font, a blaze killed while standing on them adds no
        // spirit.
        host.level.setBlock(fontPos.east(), ModBlocks.TAR_SOAKED_PLANKS.get().defaultBlockState(), 3);
        host.tick();
        Mob dry = blaze(1.5);
        dry.setPos(1.5, 2, 0.5);
        dry.kill(); // dies on the tar-soaked body, not in tar
        assertEquals(10, ((ScryingFontBlockEntity) host.level.getBlockEntity(fontPos)).spirit());
        // The player has stood in the tar throughout and still has full health.
        assertEquals(20, host.player.getHealth(), "players in tar are spared");
        host.player.gameMode.rightClickAir(); // the empty bucket takes the tar back
        assertTrue(host.player.getMainHandItem().is(ModItems.TAR_BUCKET.get()));
        assertTrue(host.state(tar).isAir());

        // Fog inside each fluid: colour and distance.
        var fog = IClientFluidTypeExtensions.of(ModFluids.TAR_TYPE.get());
        // Tar's fog colour replaces the incoming colour, and its fog render sets the shader fog
        // end to 1.5. Essence uses its own colour and a fog end of 4.0.
        assertEquals(new Vector3f(0.04f, 0.03f, 0.025f), fog.modifyFogColor(null, 0, host.clientLevel, 8, 0, new Vector3f(1, 1, 1)));
        fog.modifyFogRender(null, null, 8, 0, 0, 100, null);
        assertEquals(1.5f, RenderSystem.getShaderFogEnd());
        fog = IClientFluidTypeExtensions.of(ModFluids.ESSENCE.get());
        assertEquals(new Vector3f(0.06f, 0.02f, 0.12f), fog.modifyFogColor(null, 0, host.clientLevel, 8, 0, new Vector3f()));
        fog.modifyFogRender(null, null, 8, 0, 0, 100, null);
        assertEquals(4.0f, RenderSystem.getShaderFogEnd());
    }
}
