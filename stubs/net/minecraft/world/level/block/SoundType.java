// Stand-in for Minecraft 1.21.1's SoundType: a block's sounds (kept, never played; the constants carry no events).
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType EMPTY = plain();
    public static final SoundType WOOD = plain();
    public static final SoundType GRAVEL = plain();
    public static final SoundType GRASS = plain();
    public static final SoundType STONE = plain();
    public static final SoundType METAL = plain();
    public static final SoundType GLASS = plain();
    public static final SoundType WOOL = plain();
    public static final SoundType SAND = plain();
    public static final SoundType SNOW = plain();
    public static final SoundType LADDER = plain();
    public static final SoundType ANVIL = plain();
    public static final SoundType BONE_BLOCK = plain();
    public static final SoundType SOUL_SAND = plain();
    public static final SoundType SOUL_SOIL = plain();
    public static final SoundType NETHER_WOOD = plain();
    public static final SoundType CANDLE = plain();
    public static final SoundType LANTERN = plain();
    public static final SoundType CHAIN = plain();
    public static final SoundType AMETHYST = plain();
    public static final SoundType COPPER = plain();
    public static final SoundType DEEPSLATE = plain();
    public static final SoundType SCULK = plain();
    public static final SoundType LODESTONE = plain();
    public static final SoundType NETHERITE_BLOCK = plain();
    public static final SoundType CHISELED_BOOKSHELF = plain();
    public static final SoundType SLIME_BLOCK = plain();
    public static final SoundType HONEY_BLOCK = plain();
    public static final SoundType MUD = plain();
    public static final SoundType DECORATED_POT = plain();

    /**
     * Each constant here has volume and pitch 1 and no sound events, so every sound getter returns
     * null; in Minecraft each constant holds its block's events, and a few use other volumes, such
     * as ANVIL at 0.3.
     */
    private static SoundType plain() { return new SoundType(1.0F, 1.0F, null, null, null, null, null); }

    public final float volume;
    public final float pitch;
    private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getStepSound() { return stepSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
    public SoundEvent getHitSound() { return hitSound; }
    public SoundEvent getFallSound() { return fallSound; }
}
