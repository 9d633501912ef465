// Stand-in for Minecraft 1.21.1's ItemEntity: a dropped stack in the world with pickup delay, age and player pickup.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    @Nullable private UUID thrower;
    @Nullable private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, 0, 0.2, 0);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public int getAge() { return age; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setNoPickUpDelay() { pickupDelay = 0; }
    public void setNeverPickUp() { pickupDelay = 32767; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public void setThrower(Entity e) { thrower = e.getUUID(); }
    public void setTarget(@Nullable UUID t) { target = t; }
    @Nullable public UUID getTarget() { return target; }
    public void setUnlimitedLifetime() { age = -32768; }

    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) { discard(); return; }
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (age != -32768) age++;
        // The limit is fixed and no expiry event is posted; NeoForge's ItemEntity uses the stack's
        // own lifespan and lets ItemExpireEvent listeners extend it.
        if (!level().isClientSide && age >= LIFETIME) discard();
    }

    /** A player touching the item picks up what fits in the inventory. */
    public void playerTouch(Player player) {
        if (level().isClientSide || pickupDelay > 0 || item.isEmpty()) return;
        if (target != null && !target.equals(player.getUUID())) return;
        // No pickup event, stat or pickup animation here, unlike the game, which posts NeoForge's
        // pickup events first.
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }

    @Override public Component getName() { return hasCustomName() ? super.getName() : item.getHoverName(); }

    /**
     * Thrower and target are not saved, whereas the game stores both.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (!item.isEmpty()) tag.put("Item", item.save(level().registryAccess()));
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age");
        pickupDelay = tag.getShort("PickupDelay");
        item = tag.contains("Item", 10) ? ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY;
    }
}
