// Stand-in for Minecraft 1.21.1's Item: properties (stack size, durability, remainder, rarity), default components, use hooks, tooltip, registry holder.
package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    /** Block -> its item, filled as block items are made; Block.asItem() reads it through byBlock. */
    public static final java.util.Map<net.minecraft.world.level.block.Block, Item> BY_BLOCK = new java.util.HashMap<>();

    public static Item byBlock(net.minecraft.world.level.block.Block block) {
        Item item = BY_BLOCK.get(block);
        return item == null ? Items.AIR : item;
    }

    public static int getId(Item item) { return item == null ? 0 : BuiltInRegistries.ITEM.getId(item); }
    public static Item byId(int id) { return BuiltInRegistries.ITEM.byId(id); }

    private final Holder.Reference<Item> builtInRegistryHolder = BuiltInRegistries.ITEM.createIntrusiveHolder(this);
    private final DataComponentMap components;
    final int maxStackSize;
    final int maxDamage;
    @Nullable private final Item craftingRemainingItem;
    private final Rarity rarity;
    private final boolean fireResistant;
    @Nullable private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
        DataComponentMap.Builder b = DataComponentMap.builder();
        for (var e : properties.extra.entrySet()) setRaw(b, e.getKey(), e.getValue());
        // Stack size, durability, rarity and fire resistance stay in fields here, so this map
        // holds only extra components; in vanilla these are components in the item's default map.
        this.components = b.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void setRaw(DataComponentMap.Builder b, DataComponentType<T> type, Object value) {
        b.set(type, (T) value);
    }

    public Holder.Reference<Item> builtInRegistryHolder() { return builtInRegistryHolder; }

    /** Default components every stack of this item starts with (beyond the plain properties). */
    public DataComponentMap components() { return components; }

    @Override public Item asItem() { return this; }

    public int getDefaultMaxStackSize() { return maxStackSize; }
    public int getMaxStackSize(ItemStack stack) { return maxStackSize; }
    public int getMaxDamage(ItemStack stack) { return maxDamage; }
    public Rarity getRarity() { return rarity; }
    public boolean isFireResistant() { return fireResistant; }

    @Nullable public Item getCraftingRemainingItem() { return craftingRemainingItem; }
    public boolean hasCraftingRemainingItem() { return craftingRemainingItem != null; }
    /** NeoForge extension: the stack left in the grid after crafting. */
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        return craftingRemainingItem == null ? ItemStack.EMPTY : new ItemStack(craftingRemainingItem);
    }
    public boolean hasCraftingRemainingItem(ItemStack stack) { return !getCraftingRemainingItem(stack).isEmpty(); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Vanilla starts eating when the stack has a food component; this stub always passes.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    /** NeoForge: runs before the block is used; anything but PASS ends the interaction. */
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) { return InteractionResult.PASS; }

    /** NeoForge: whether sneaking with this item still lets the block be used. */
    public boolean doesSneakBypassUse(ItemStack stack, net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos, Player player) { return false; }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}

    public void onCraftedBy(ItemStack stack, Level level, Player player) {}

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            // Vanilla builds the key the same way but uses a different placeholder for an
            // unregistered item.
            descriptionId = id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId() { return getOrCreateDescriptionId(); }
    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }

    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }

    public boolean isBarVisible(ItemStack stack) { return stack.isDamaged(); }

    public int getBarWidth(ItemStack stack) {
        // Vanilla clamps the width to 0..13; here damage 20 on a maximum of 10 gives 13 - 26 =
        // -13.
        return Math.round(13.0F - (float) stack.getDamageValue() * 13.0F / (float) stack.getMaxDamage());
    }

    public int getBarColor(ItemStack stack) {
        float f = Math.max(0.0F, ((float) stack.getMaxDamage() - stack.getDamageValue()) / stack.getMaxDamage());
        float h6 = f * 2.0F; // hue f/3 on a 0..6 wheel: red (0) to green (2)
        int r = Math.round(255 * (h6 < 1 ? 1 : 2 - h6)), g = Math.round(255 * Math.min(1, h6));
        return r << 16 | g << 8;
    }

    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    /**
     * Every item counts as enabled; vanilla checks the flags given to requiredFeatures, which this
     * stub drops.
     */
    public boolean isEnabled(net.minecraft.world.flag.FeatureFlagSet flags) { return true; }

    /** NeoForge extension: burn time in ticks; -1 means "use the default table". */
    public int getBurnTime(ItemStack stack, @Nullable net.minecraft.world.item.crafting.RecipeType<?> type) { return -1; }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    /** Where tooltips are built: gives access to registries (and the level when there is one). */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};

        @Nullable default HolderLookup.Provider registries() { return null; }
        @Nullable default Level level() { return null; }

        static TooltipContext of(@Nullable Level level) {
            if (level == null) return EMPTY;
            return new TooltipContext() {
                @Override public HolderLookup.Provider registries() { return level.registryAccess(); }
                @Override public Level level() { return level; }
            };
        }

        static TooltipContext of(HolderLookup.Provider provider) {
            return new TooltipContext() {
                @Override public HolderLookup.Provider registries() { return provider; }
            };
        }
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage = 0;
        @Nullable Item craftingRemainingItem;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        final java.util.LinkedHashMap<DataComponentType<?>, Object> extra = new java.util.LinkedHashMap<>();

        public Properties stacksTo(int size) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            maxStackSize = size;
            return this;
        }
        public Properties durability(int damage) { maxDamage = damage; maxStackSize = 1; return this; }
        public Properties defaultDurability(int damage) { return maxDamage == 0 ? durability(damage) : this; }
        public Properties craftRemainder(Item item) { craftingRemainingItem = item; return this; }
        public Properties rarity(Rarity r) { rarity = r; return this; }
        public Properties fireResistant() { fireResistant = true; return this; }
        /**
         * The flag is dropped; vanilla's setNoRepair makes the item unrepairable.
         */
        public Properties setNoRepair() { return this; }
        public <T> Properties component(DataComponentType<T> type, T value) { extra.put(type, value); return this; }
        public Properties requiredFeatures(Object... flags) { return this; }
    }
}
