/*
 * Parses a pool search query into OR-groups of ANDed terms, each of which may be negated, and
 * tests item or fluid entries against them. parse lowercases the query, splits it on '|' and
 * tokenizes each part with TOKEN. The sigil picks a Field, and emiStyle swaps the meanings of '#'
 * and '$'. matches asks Info.has about each term, and Info works out mod, id, tooltip, tags and
 * colours only when a term first needs them, then caches them on itself. The caching therefore
 * pays off only when one Info serves every term for the same entry.
 */
package com.gardatec.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Item and fluid search for the pool. Beyond plain names, {@code @} narrows by mod,
 * {@code #} and {@code $} by tag or tooltip text (which is which depends on
 * {@code emiStyle}), {@code ^} by dominant colour and {@code &} by registry id;
 * {@code -} before any of them excludes. Whitespace ANDs within a group; {@code "…"}
 * quotes a phrase; {@code |} ORs groups (inside a group everything ANDs).
 */
final class PoolSearch {

    /** What to test a term against. */
    enum Field {
        NAME, MOD, TOOLTIP, TAG, COLOR, ID
    }

    /** One sigiled/plain term; {@code negate} was written with a leading {@code -}. */
    private record Term(Field field, String text, boolean negate) {
    }

    /** [-][sigil]"quoted" | [-][sigil]word */
    private static final Pattern TOKEN =
            Pattern.compile("(-?)([@#$^&]?)(\"[^\"]*\"?|\\S+)");

    /** OR-groups of ANDed terms, parsed once per query. */
    private final List<List<Term>> groups;
    /**
     * True when no group holds a term, as for "", "   ", "|" or a lone `""`; matches then accepts
     * everything.
     */
    private final boolean empty;

    private PoolSearch(List<List<Term>> groups) {
        this.groups = groups;
        boolean allEmpty = true;
        for (var g : groups) {
            allEmpty &= g.isEmpty();
        }
        this.empty = allEmpty;
    }

    boolean isEmpty() {
        return empty;
    }

    static PoolSearch parse(String query, boolean emiStyle) {
        var groups = new ArrayList<List<Term>>();
        // Lowercasing here lines terms up with the lowercased name and cached facts. String.split
        // drops trailing empty parts, so "a|" gives one group, while "|a" keeps an empty leading
        // group.
        for (String part : query.toLowerCase(Locale.ROOT).split("\\|")) {
            var terms = new ArrayList<Term>();
            Matcher m = TOKEN.matcher(part);
            // A lone "@" has nothing after the sigil, so the regex backtracks and reads it as a
            // plain NAME term "@". The closing quote is optional, so a half-typed phrase still
            // searches.
            while (m.find()) {
                String quoted = m.group(3);
                if (quoted.startsWith("\"")) {
                    quoted = quoted.substring(1,
                            quoted.endsWith("\"") && quoted.length() > 1 ? quoted.length() - 1 : quoted.length());
                }
                Field f = switch (m.group(2)) {
                    case "@" -> Field.MOD;
                    case "#" -> emiStyle ? Field.TAG : Field.TOOLTIP;
                    case "$" -> emiStyle ? Field.TOOLTIP : Field.TAG;
                    case "^" -> Field.COLOR;
                    case "&" -> Field.ID;
                    default -> Field.NAME;
                };
                // An empty phrase adds no term, so `-""` neither excludes anything nor narrows the
                // search.
                if (!quoted.isEmpty()) {
                    terms.add(new Term(f, quoted, !m.group(1).isEmpty()));
                }
            }
            groups.add(terms);
        }
        return new PoolSearch(groups);
    }

    boolean matches(Info info) {
        if (empty) {
            return true;
        }
        for (var group : groups) {
            boolean all = true;
            for (var t : group) {
                // A term passes when has() differs from its negate flag: a plain term needs a hit,
                // and a negated one needs a miss.
                if (info.has(t.field(), t.text()) == t.negate()) {
                    all = false;
                    break;
                }
            }
            // A group without terms is skipped, so the empty group in "|a" does not let every
            // entry through.
            if (all && !group.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One side's lazily-computed searchable facts. Item and fluid share one shape
     * so the search code stays uniform; fields are filled on first
     * {@link #has} so a name-only query on a large pool allocates almost nothing.
     */
    static final class Info {
        /**
         * A non-empty fluid takes precedence over the item in isFluid, key, tags and colors.
         */
        private final ItemStack item;
        private final FluidStack fluid;
        /** Lowercased display name (for bare-term queries). */
        private final String name;
        /**
         * Each of these is null until its accessor first fills it.
         */
        private @Nullable String mod;
        private @Nullable String id;
        private @Nullable String tooltip;
        private @Nullable List<String> tags;
        private @Nullable Set<String> colors;

        Info(ItemStack item, FluidStack fluid, String lowerName) {
            this.item = item;
            this.fluid = fluid;
            this.name = lowerName;
        }

        private boolean isFluid() {
            return !fluid.isEmpty();
        }

        boolean has(Field f, String text) {
            return switch (f) {
                // NAME, MOD, TOOLTIP, TAG and ID match on substrings. COLOR matches on a prefix,
                // also trying the name with underscores read as spaces, so both "^light b" and
                // "^light_" find light_blue.
                case NAME -> name.contains(text);
                case MOD -> mod().contains(text);
                case TOOLTIP -> tooltip().contains(text);
                case TAG -> {
                    for (String t : tags()) {
                        if (t.contains(text)) {
                            yield true;
                        }
                    }
                    yield false;
                }
                case COLOR -> {
                    for (String c : colors()) {
                        if (c.startsWith(text) || c.replace("_", " ").startsWith(text)) {
                            yield true;
                        }
                    }
                    yield false;
                }
                case ID -> id().contains(text);
            };
        }

        /**
         * Returns the fluid's key from the fluid registry, or else the item's key from the item
         * registry.
         */
        private ResourceLocation key() {
            return isFluid()
                    ? BuiltInRegistries.FLUID.getKey(fluid.getFluid())
                    : BuiltInRegistries.ITEM.getKey(item.getItem());
        }

        private String mod() {
            if (mod == null) {
                String ns = key().getNamespace();
                String display = ModList.get().getModContainerById(ns)
                        .map(c -> c.getModInfo().getDisplayName()).orElse(ns);
                // Namespace and display name are stored together, so '@' can match either one. A
                // namespace without a mod container falls back to being used twice.
                mod = (ns + " " + display).toLowerCase(Locale.ROOT);
            }
            return mod;
        }

        private String id() {
            if (id == null) {
                // Holds the full "namespace:path" form, so '&' can match either part or the colon
                // form.
                id = key().toString();
            }
            return id;
        }

        /** Name plus every lowercased tooltip line (items only). */
        private String tooltip() {
            if (tooltip == null) {
                // Starting from the name means a tooltip search also matches names; a fluid's
                // tooltip is only its name.
                StringBuilder sb = new StringBuilder(name);
                if (!isFluid()) {
                    Minecraft mc = Minecraft.getInstance();
                    try {
                        // If a tooltip line throws, the lines appended before the throw stay in
                        // the cached text.
                        for (var line : item.getTooltipLines(
                                Item.TooltipContext.of(mc.level),
                                mc.player,
                                TooltipFlag.Default.NORMAL)) {
                            sb.append('\n').append(line.getString().toLowerCase(Locale.ROOT));
                        }
                    } catch (RuntimeException ignored) {
                        // Some tooltips need context we don't have — the name still searches.
                    }
                }
                tooltip = sb.toString();
            }
            return tooltip;
        }

        private List<String> tags() {
            if (tags == null) {
                List<String> list = new ArrayList<>();
                (isFluid()
                        ? fluid.getFluid().builtInRegistryHolder().tags()
                        : item.getItem().builtInRegistryHolder().tags())
                        .forEach(t -> list.add(t.location().toString()));
                // A block item also gains its block's tags, so a block tag finds the item form.
                if (!isFluid() && item.getItem() instanceof BlockItem bi) {
                    bi.getBlock().builtInRegistryHolder().tags()
                            .forEach(t -> list.add(t.location().toString()));
                }
                tags = list;
            }
            return tags;
        }

        private Set<String> colors() {
            if (colors == null) {
                colors = new LinkedHashSet<>();
                try {
                    if (isFluid()) {
                        var ext = IClientFluidTypeExtensions.of(fluid.getFluid());
                        // Alpha is masked off. A pure-white tint is treated as untinted, and the
                        // still texture's pixels are read instead.
                        int tint = ext.getTintColor(fluid) & 0xFFFFFF;
                        if (tint != 0xFFFFFF) {
                            colors.add(nearest(tint).getName());
                        } else {
                            TextureAtlasSprite sprite =
                                    Minecraft.getInstance()
                                            .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                                            .apply(ext.getStillTexture(fluid));
                            colors.addAll(dominant(sprite));
                        }
                    } else {
                        TextureAtlasSprite sprite =
                                Minecraft.getInstance().getItemRenderer()
                                        .getModel(item, null, null, 0).getParticleIcon();
                        colors.addAll(dominant(sprite));
                    }
                } catch (RuntimeException ignored) {
                    // No texture / no renderer context: the dye-name check below still applies.
                }
                // Dyed things get their dye colour, however drab their pixels read.
                String path = key().getPath();
                // Every dye name found in the path is added, so "light_blue_wool" adds both
                // light_blue and blue. The LinkedHashSet drops repeats.
                for (var d : DyeColor.values()) {
                    if (path.contains(d.getName())) {
                        colors.add(d.getName());
                    }
                }
            }
            return colors;
        }

        /** Most frequent opaque-enough hues of a sprite as nearest dye colours, at most two entries. */
        private static List<String> dominant(TextureAtlasSprite sprite) {
            NativeImage img = sprite.contents().getOriginalImage();
            int w = sprite.contents().width();
            int h = sprite.contents().height();
            Map<DyeColor, Integer> votes = new HashMap<>();
            int total = 0;
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    // Despite the method name, the value is read as ABGR: the low byte is red and
                    // the top byte is alpha.
                    int abgr = img.getPixelRGBA(x, y);
                    // Pixels with alpha below 128 cast no vote.
                    if ((abgr >>> 24) < 128) {
                        continue;
                    }
                    // Reorders the bytes to 0xRRGGBB, the form nearest() expects.
                    int rgb = ((abgr & 0xFF) << 16) | (((abgr >> 8) & 0xFF) << 8) | ((abgr >> 16) & 0xFF);
                    votes.merge(nearest(rgb), 1, Integer::sum);
                    total++;
                }
            }
            List<String> out = new ArrayList<>();
            if (total == 0) {
                return out;
            }
            // With 256 opaque pixels, minShare is 51. With 3 opaque pixels, 3 / 5 is 0, so the
            // floor of 1 applies.
            int minShare = Math.max(1, total / 5); // at least a fifth of the opaque pixels
            // Sorting by votes and limiting to two before filtering means at most two colours
            // survive, each with at least minShare votes.
            votes.entrySet().stream()
                    .sorted(Map.Entry.<DyeColor, Integer>comparingByValue().reversed())
                    .limit(2)
                    .filter(e -> e.getValue() >= minShare)
                    .forEach(e -> out.add(e.getKey().getName()));
            return out;
        }

        /** Vanilla dye tints, nearest by weighted squared distance. */
        private static DyeColor nearest(int rgb) {
            int r = (rgb >> 16) & 0xFF;
            int g = (rgb >> 8) & 0xFF;
            int b = rgb & 0xFF;
            // Any real distance is below Long.MAX_VALUE, so the first dye always replaces this
            // start value. On ties, the earlier dye in values() order wins.
            DyeColor best = DyeColor.WHITE;
            long bestD = Long.MAX_VALUE;
            for (var d : DyeColor.values()) {
                int c = d.getTextureDiffuseColor();
                int dr = ((c >> 16) & 0xFF) - r;
                int dg = ((c >> 8) & 0xFF) - g;
                int db = (c & 0xFF) - b;
                // Squared channel differences weighted 3, 4 and 2 make green count most and blue
                // least; a 10-point gap in each channel scores 300 + 400 + 200 = 900.
                long dist = 3L * dr * dr + 4L * dg * dg + 2L * db * db;
                if (dist < bestD) {
                    bestD = dist;
                    best = d;
                }
            }
            return best;
        }
    }
}
