// Stand-in for Minecraft 1.21.1's Player: inventory, hands, abilities, open menu, messages, dropping, sneaking, reach.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    /** Host-side record of what this player was shown (displayClientMessage / sendSystemMessage), oldest first. */
    public final List<Component> receivedMessages = new ArrayList<>();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1F).add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK).add(Attributes.BLOCK_INTERACTION_RANGE).add(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    /**
     * Read from abilities.instabuild in this stub; in Minecraft the client and server player
     * subclasses answer from the game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }
    /**
     * Always false in this stub, unlike Minecraft, where the player subclasses report the
     * spectator game mode.
     */
    @Override public boolean isSpectator() { return false; }
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    public boolean mayBuild() { return abilities.mayBuild; }
    /**
     * Minecraft also requires a permission level of at least 2; this stub checks only instabuild.
     */
    public boolean canUseGameMasterBlocks() { return abilities.instabuild; }

    /** Sneaking: blocks' own use is skipped when the player holds something. */
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    // ---- hands (backed by the inventory) ----
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return inventory.getItemBySlot(slot); }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> {}
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    /** Creative players (abilities.invulnerable) take only kill / out-of-world damage. */
    @Override
    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) {
        // Unlike Minecraft, no game rule is consulted for drowning, fall, fire or freezing damage.
        return super.isInvulnerableTo(source) || abilities.invulnerable
                && !source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL) && !source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD);
    }

    /**
     * Only sneaking lowers the eye here; in Minecraft the swimming, gliding and sleeping poses
     * also give lower eye heights.
     */
    @Override public float getEyeHeight() { return isShiftKeyDown() ? 1.27F : 1.62F; }

    // ---- reach ----
    public double blockInteractionRange() { return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE); }
    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }

    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        double r = blockInteractionRange() + buffer;
        return distSqrToBox(new AABB(pos), getEyePosition()) < r * r;
    }

    public boolean canInteractWithEntity(AABB box, double buffer) {
        double r = entityInteractionRange() + buffer;
        return distSqrToBox(box, getEyePosition()) < r * r;
    }

    private static double distSqrToBox(AABB b, Vec3 p) {
        double dx = Math.max(Math.max(b.minX - p.x, p.x - b.maxX), 0);
        double dy = Math.max(Math.max(b.minY - p.y, p.y - b.maxY), 0);
        double dz = Math.max(Math.max(b.minZ - p.z, p.z - b.maxZ), 0);
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- messages ----
    public void displayClientMessage(Component message, boolean actionBar) { receivedMessages.add(message); }
    @Override public void sendSystemMessage(Component message) { receivedMessages.add(message); }

    // ---- menus ----
    /** Opens a menu (done by ServerPlayer; elsewhere nothing opens). */
    public OptionalInt openMenu(@Nullable MenuProvider provider) { return OptionalInt.empty(); }

    /** NeoForge: opens a menu whose client twin is built from the bytes {@code extraData} writes. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        return OptionalInt.empty();
    }

    /** NeoForge: opens a menu with the position as the extra data. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, BlockPos pos) { return openMenu(provider, buf -> buf.writeBlockPos(pos)); }

    public void closeContainer() { doCloseContainer(); }

    protected void doCloseContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public boolean hasContainerOpen() { return containerMenu != inventoryMenu; }

    // ---- items ----
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }

    /** Spawns the stack as an item entity in front of the player (server side; the client only predicts). */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        // throwRandomly is ignored and the item always flies along the look direction; Minecraft
        // throws such drops at a random angle and speed.
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        e.setPickUpDelay(40);
        if (retainOwnership) e.setThrower(this);
        Vec3 look = getLookAngle();
        e.setDeltaMovement(look.x * 0.3, look.y * 0.3 + 0.1, look.z * 0.3);
        if (!level().isClientSide) level().addFreshEntity(e);
        return e;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
            containerMenu = inventoryMenu;
        }
    }

    @Override public boolean isAlwaysTicking() { return true; }
}
