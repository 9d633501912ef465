// Stand-in for Minecraft 1.21.1's Entity: level, position, rotation, bounding box, removal, persistent data, fluid-type presence, ticks.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    /** Ticks this entity has lived; counted by baseTick (Level.tickEntities only calls tick()). */
    public int tickCount;
    protected final RandomSource random = RandomSource.create();
    @Nullable private RemovalReason removalReason;
    @Nullable private CompoundTag persistentData;
    @Nullable private Component customName;
    private boolean shiftKeyDown;
    private boolean onGround;
    private boolean invulnerable;
    private int remainingFireTicks;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.bb = dimensions.makeBoundingBox(position);
    }

    // ---- identity ----
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }

    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public RandomSource getRandom() { return random; }

    // ---- position and rotation ----
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return blockPosition; }
    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }
    /**
     * Ignores partialTick, while the library interpolates between the previous and current
     * position.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = dimensions.makeBoundingBox(position);
    }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }
    public void moveTo(double x, double y, double z) { setPos(x, y, z); }
    public void moveTo(Vec3 pos) { setPos(pos); }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float r) { yRot = r; }
    /**
     * Clamps pitch to -90..90, while the library's setter stores any finite value unclamped.
     */
    public void setXRot(float r) { xRot = Math.max(-90, Math.min(90, r)); }
    /**
     * Returns the body yaw. The library's Entity returns 0 here, and only LivingEntity tracks a
     * head yaw.
     */
    public float getYHeadRot() { return yRot; }

    /** Unit vector of where the entity looks. */
    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }
    /**
     * Ignores partialTick, unlike the library, which uses the interpolated rotation.
     */
    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double f = Math.toRadians(xRot), g = Math.toRadians(-yRot);
        double h = Math.cos(g), i = Math.sin(g), j = Math.cos(f), k = Math.sin(f);
        return new Vec3(i * j, -k, h * j);
    }

    public Direction getDirection() {
        int i = Mth.floor(yRot / 90.0F + 0.5) & 3;
        return switch (i) { case 0 -> Direction.SOUTH; case 1 -> Direction.WEST; case 2 -> Direction.NORTH; default -> Direction.EAST; };
    }

    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB box) { bb = box; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public EntityDimensions getDimensions(Pose pose) { return dimensions; }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x, dy = position.y - y, dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    public boolean isAlwaysTicking() { return false; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean g) { onGround = g; }

    // ---- state ----
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    /**
     * Follows the shift flag, while the library's isCrouching checks for the crouching pose
     * instead.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSteppingCarefully() { return shiftKeyDown; }
    public boolean isDiscrete() { return shiftKeyDown; }
    public boolean isSpectator() { return false; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean b) { invulnerable = b; }
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int t) { remainingFireTicks = t; }
    public void igniteForSeconds(float s) { remainingFireTicks = Math.max(remainingFireTicks, (int) (s * 20)); }
    public void clearFire() { remainingFireTicks = 0; }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        onRemovedFromLevel();
    }
    public void onRemovedFromLevel() {}
    public void onAddedToLevel() {}

    /** NeoForge: data that mods keep on the entity (saved under "NeoForgeData"). */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- names and messages ----
    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    @Nullable public Component getCustomName() { return customName; }
    public void setCustomName(@Nullable Component name) { customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public void sendSystemMessage(Component message) {}

    /**
     * Both overloads play nothing here, while the library plays the sound at the entity unless it
     * is silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {}
    public void playSound(SoundEvent sound) {}

    // ---- fluids ----
    /** NeoForge: true when a block the entity's box overlaps holds a fluid of this type. */
    public boolean isInFluidType(FluidType fluidType) {
        if (level == null) return false;
        AABB box = getBoundingBox().deflate(0.001);
        int x0 = Mth.floor(box.minX), x1 = Mth.floor(box.maxX);
        int y0 = Mth.floor(box.minY), y1 = Mth.floor(box.maxY);
        int z0 = Mth.floor(box.minZ), z1 = Mth.floor(box.maxZ);
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    FluidState fs = level.getBlockState(p).getFluidState();
                    if (!fs.isEmpty() && fs.getFluidType() == fluidType) return true;
                }
        return false;
    }
    public boolean isInFluidType() {
        FluidState fs = level == null ? null : level.getBlockState(blockPosition).getFluidState();
        return fs != null && !fs.isEmpty();
    }
    /**
     * Always false here, even inside water or lava, while the library tracks contact with those
     * fluids each tick.
     */
    public boolean isInWater() { return false; }
    public boolean isInLava() { return false; }

    // ---- damage and ticking ----
    public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * Ignores the source. The library lets sources that bypass invulnerability, and creative
     * players, through, and also makes fire-immune entities immune to fire damage.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() || invulnerable; }

    /** One game tick (the level posts EntityTickEvent.Pre/Post around this). */
    public void tick() { baseTick(); }

    public void baseTick() {
        tickCount++;
        // Fire only counts down here. The library's baseTick also hurts a burning entity that is
        // not fire-immune every 20 ticks, among much other upkeep.
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    // ---- saving ----
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Saves only Pos, UUID and NeoForgeData. The library also saves motion, rotation, fire,
        // air, custom name, invulnerability and more, so those reset after a load here.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(position.x));
        pos.add(DoubleTag.valueOf(position.y));
        pos.add(DoubleTag.valueOf(position.z));
        tag.put("Pos", pos);
        tag.putUUID("UUID", uuid);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("NeoForgeData", 10)) persistentData = tag.getCompound("NeoForgeData");
        readAdditionalSaveData(tag);
    }
    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " at " + position + "]";
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
