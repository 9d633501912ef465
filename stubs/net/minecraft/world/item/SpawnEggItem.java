// Stand-in for Minecraft 1.21.1's SpawnEggItem: an item naming an entity type to spawn, with two tint colours.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {
    private final EntityType<?> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    public int getColor(int tintIndex) { return tintIndex == 0 ? backgroundColor : highlightColor; }

    /** The entity type this egg spawns. */
    public EntityType<?> getType(ItemStack stack) { return getDefaultType(); }

    /** NeoForge: the type used when the stack names none. */
    protected EntityType<?> getDefaultType() { return defaultType; }

    /** Spawns the entity on the clicked face (server side), using up one egg unless creative. */
    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        net.minecraft.world.level.Level level = context.getLevel();
        if (level.isClientSide) return net.minecraft.world.InteractionResult.SUCCESS;
        ItemStack stack = context.getItemInHand();
        net.minecraft.core.BlockPos pos = context.getClickedPos();
        if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) pos = pos.relative(context.getClickedFace());
        net.minecraft.world.entity.Entity e = getType(stack).create(level);
        if (e == null) return net.minecraft.world.InteractionResult.FAIL;
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        level.addFreshEntity(e);
        stack.consume(1, context.getPlayer());
        return net.minecraft.world.InteractionResult.CONSUME;
    }
}
