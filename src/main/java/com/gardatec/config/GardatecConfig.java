/*
 * Declares two NeoForge config specs: a client spec for sounds, particles and radio-screen
 * toggles, and a server spec for reach, job scheduling, Reliquary effects, Spirit costs, energy,
 * Transient Antenna rates and tar. Each is built once in the static initializer, where a holder's
 * constructor defines its values on a fresh builder before build() turns that builder into the
 * spec. Other code reads settings through the typed value handles held in CLIENT and SERVER.
 * PoolView is the three-state enum behind the radio pool filter, with next() to cycle it.
 */
package com.gardatec.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class GardatecConfig {

    /**
     * Each of items() and fluids() is true in two of the three states, and both are true for BOTH.
     */
    public enum PoolView {
        ITEMS,
        FLUIDS,
        BOTH;

        public PoolView next() {
            // Wraps by modulo over the constant order: ITEMS (0) goes to FLUIDS (1), then BOTH
            // (2), and then (2+1)%3 = 0 gives ITEMS again. Reordering the constants changes this
            // cycle.
            return values()[(ordinal() + 1) % values().length];
        }

        public boolean items() {
            // Written as an exclusion, so any state other than FLUIDS, including a constant added
            // later, counts as showing items.
            return this != FLUIDS;
        }

        public boolean fluids() {
            return this != ITEMS;
        }
    }

    /**
     * Each holder is only useful with its spec: handles in CLIENT read from the file loaded for
     * CLIENT_SPEC, and reading a handle before its config loads fails in ModConfigSpec.
     */
    public static final Client CLIENT;
    public static final ModConfigSpec CLIENT_SPEC;
    public static final Server SERVER;
    public static final ModConfigSpec SERVER_SPEC;

    static {
        // The holder must be constructed before build(), because only values defined on the
        // builder before then become part of the spec. Each builder serves one spec.
        ModConfigSpec.Builder c = new ModConfigSpec.Builder();
        CLIENT = new Client(c);
        CLIENT_SPEC = c.build();

        ModConfigSpec.Builder s = new ModConfigSpec.Builder();
        SERVER = new Server(s);
        SERVER_SPEC = s.build();
    }

    /**
     * Static holders only; no instances.
     */
    private GardatecConfig() {}

    /**
     * Defines its values in three TOML sections, sounds, particles and screen, so a key such as
     * radioParticles sits under particles in the file.
     */
    public static final class Client {
        public final ModConfigSpec.BooleanValue radioSounds;
        public final ModConfigSpec.BooleanValue radioParticles;
        public final ModConfigSpec.BooleanValue reliquarySounds;
        public final ModConfigSpec.BooleanValue reliquaryParticles;
        public final ModConfigSpec.BooleanValue wardParticles;
        public final ModConfigSpec.BooleanValue antennaParticles;
        public final ModConfigSpec.BooleanValue syncViewerSearch;
        public final ModConfigSpec.BooleanValue craftablesFirst;
        public final ModConfigSpec.EnumValue<PoolView> poolView;

        /**
         * Every push is matched by a pop before the next push. A missing pop would nest the
         * following section inside the previous one and move its keys in the file.
         */
        Client(ModConfigSpec.Builder b) {
            b.push("sounds");
            radioSounds = b
                    .comment("The Scrying Font's idle static and the tune-in sound when opened.")
                    .define("radioSounds", true);
            reliquarySounds = b
                    .comment("The Reliquary's occasional soul sound.")
                    .define("reliquarySounds", true);
            b.pop();

            b.push("particles");
            // Fields are declared in a different order from this; the section a value lands in
            // depends only on which push it is defined after.
            radioParticles = b
                    .comment("Smoke and souls drifting from the radio's speaker.")
                    .define("radioParticles", true);
            reliquaryParticles = b
                    .comment("The Reliquary's candle flame, smoke and soul particles.")
                    .define("reliquaryParticles", true);
            wardParticles = b
                    .comment("Redstone motes at the edge of a Reliquary's anti-magnet ward.")
                    .define("wardParticles", true);
            antennaParticles = b
                    .comment("Smoke and souls at the tip of a tuned antenna.")
                    .define("antennaParticles", true);
            b.pop();

            b.push("screen");
            // comment takes several strings, each written as its own comment line above the key.
            syncViewerSearch = b
                    .comment("Keep the radio's search box and JEI's / EMI's search in step (both ways).",
                            "Also toggled with the ⇄ button beside the radio's search box.")
                    .define("syncViewerSearch", false);
            craftablesFirst = b
                    .comment("List items a contract can make at the top of the radio's pool, whatever the sort.",
                            "Also toggled with the ◆ button beside the search box.")
                    .define("craftablesFirst", false);
            poolView = b
                    .comment("What the radio's pool shows: ITEMS, FLUIDS or BOTH (fluids first).",
                            "Also cycled with the button left of the crafting grid.")
                    .defineEnum("poolView", PoolView.BOTH);
            b.pop();
        }
    }

    /**
     * Groups server settings into sections (network, jobs, reliquary, spirit_board, crafting_grid,
     * spirit, energy, transient_antenna, tar); the key names are what appear in the server config
     * file.
     */
    public static final class Server {
        public final ModConfigSpec.IntValue radioReach;
        public final ModConfigSpec.IntValue maxTarBlocks;
        public final ModConfigSpec.IntValue antennaReachPerPiece;
        public final ModConfigSpec.IntValue maxJobs;
        public final ModConfigSpec.IntValue maxOpsPerJob;
        public final ModConfigSpec.IntValue opsPerPass;
        public final ModConfigSpec.IntValue jobInterval;
        public final ModConfigSpec.IntValue idleInterval;
        public final ModConfigSpec.IntValue standingBufferOps;
        public final ModConfigSpec.IntValue stationCraftsPerPass;
        public final ModConfigSpec.IntValue jobStallSeconds;
        public final ModConfigSpec.IntValue maxPlanDepth;
        public final ModConfigSpec.IntValue maxPlanNodes;
        public final ModConfigSpec.IntValue freeFePerTick;
        public final ModConfigSpec.BooleanValue spiritFire;
        public final ModConfigSpec.BooleanValue antiMagnet;
        public final ModConfigSpec.DoubleValue antiMagnetRadius;
        public final ModConfigSpec.IntValue spiritBoardRange;
        public final ModConfigSpec.IntValue shiftCraftStacks;
        public final ModConfigSpec.BooleanValue spiritCosts;
        public final ModConfigSpec.IntValue spiritCapacity;
        public final ModConfigSpec.IntValue jobOpCost;
        public final ModConfigSpec.IntValue stationCraftCost;
        public final ModConfigSpec.IntValue standingOpCost;
        public final ModConfigSpec.IntValue spiritFireCost;
        public final ModConfigSpec.IntValue boardCostPerSecond;
        public final ModConfigSpec.BooleanValue machinePower;
        public final ModConfigSpec.IntValue fePerSpirit;
        public final ModConfigSpec.IntValue batteryCapacity;
        public final ModConfigSpec.IntValue transientInterval;
        public final ModConfigSpec.IntValue transientItemsPerOp;
        public final ModConfigSpec.IntValue transientFluidPerOp;
        public final ModConfigSpec.IntValue transientFePerOp;
        public final ModConfigSpec.BooleanValue tarHarmsMobs;
        public final ModConfigSpec.DoubleValue tarDamage;
        public final ModConfigSpec.DoubleValue tarSpiritPerHealth;

        Server(ModConfigSpec.Builder b) {
            b.push("network");
            radioReach = b
                    .comment("How far (in blocks, a cube) the radio reaches to touch tar, and to link antennas.")
                    .defineInRange("radioReach", 3, 1, 16);
            maxTarBlocks = b
                    .comment("Most tar blocks one scan walks, so a flooded area can't stall the server.")
                    .defineInRange("maxTarBlocks", 8192, 64, 1_000_000);
            antennaReachPerPiece = b
                    .comment("Antenna link reach per stacked piece (1 piece = this, 3 pieces = 3x this).")
                    .defineInRange("antennaReachPerPiece", 3, 1, 32);
            b.pop();

            b.push("jobs");
            maxJobs = b
                    .comment("Most single jobs plus orders one radio runs at once. An order counts once, however many",
                            "sub-crafts it has (like an AE2 crafting CPU); how big an order can be is up to its Shade's rank.")
                    .defineInRange("maxJobs", 16, 1, 256);
            maxOpsPerJob = b
                    .comment("Most operations one job may be ordered for.")
                    .defineInRange("maxOpsPerJob", 4096, 1, 1_000_000);
            opsPerPass = b
                    .comment("Operations a job (or standing contract) may load per pass, across all its machines.")
                    .defineInRange("opsPerPass", 8, 1, 256);
            jobInterval = b
                    .comment("Ticks between radio passes while jobs or standing contracts are running.")
                    .defineInRange("jobInterval", 5, 1, 200);
            idleInterval = b
                    .comment("Ticks between radio passes when idle (draining machine outputs).")
                    .defineInRange("idleInterval", 20, 1, 1200);
            standingBufferOps = b
                    .comment("A standing contract stops topping a machine up once it holds this many operations' worth.")
                    .defineInRange("standingBufferOps", 16, 1, 1024);
            stationCraftsPerPass = b
                    .comment("Crafts one crafting station (a Reliquary on a crafting table) makes per pass.",
                            "Jobs spread across every station holding the contract, so more stations craft faster.")
                    .defineInRange("stationCraftsPerPass", 2, 1, 64);
            jobStallSeconds = b
                    .comment("Once a job has loaded everything, how long (seconds) it waits with no new outputs",
                            "before closing itself anyway (chance outputs, items taken as they arrive, a stuck machine).")
                    .defineInRange("jobStallSeconds", 120, 10, 3600);
            maxPlanDepth = b
                    .comment("How many levels deep an order may plan sub-crafts (ingredients of ingredients...).",
                            "A safety bound so a huge recipe tree can't stall the server; an AE2 256k cell needs about 10.")
                    .defineInRange("maxPlanDepth", 16, 1, 32);
            maxPlanNodes = b
                    .comment("Most lines (items to take or craft) one order's plan may have. An AE2 256k cell needs about 80.")
                    .defineInRange("maxPlanNodes", 512, 4, 4096);
            b.pop();

            b.push("reliquary");
            freeFePerTick = b
                    .comment("Most FE per tick a Reliquary pushes into the machine beneath it (paid in Spirit, see spirit.fePerSpirit).")
                    .defineInRange("freeFePerTick", 4096, 0, Integer.MAX_VALUE);
            spiritFire = b
                    .comment("Reliquaries keep the furnace beneath them lit without fuel.")
                    .define("spiritFire", true);
            antiMagnet = b
                    .comment("Allow the redstone-dust anti-magnet ward on Reliquaries.")
                    .define("antiMagnet", true);
            antiMagnetRadius = b
                    .comment("Radius (in blocks, a sphere) of a Reliquary's anti-magnet ward.")
                    .defineInRange("antiMagnetRadius", 3.0, 1.0, 16.0);
            b.pop();

            b.push("spirit_board");
            spiritBoardRange = b
                    .comment("How far (in blocks) a Spirit Board reaches its radio. 0 = anywhere in the same dimension.")
                    .defineInRange("spiritBoardRange", 0, 0, 100_000);
            b.pop();

            b.push("crafting_grid");
            shiftCraftStacks = b
                    .comment("Shift-clicking the radio's crafting result crafts at most this many stacks of it at once.",
                            "(Right-click always crafts up to one stack onto the cursor.)")
                    .defineInRange("shiftCraftStacks", 1, 1, 36);
            b.pop();

            b.push("spirit");
            spiritCosts = b
                    .comment("Automation costs Spirit, which the radio holds and you feed with candles (or anything in the",
                            "gardatec:spirit_offerings data map). Storage access is always free. False makes everything free.")
                    .define("spiritCosts", true);
            spiritCapacity = b
                    .comment("Most Spirit one radio holds.")
                    .defineInRange("spiritCapacity", 4000, 100, 1_000_000);
            jobOpCost = b
                    .comment("Spirit per job operation loaded into a machine.")
                    .defineInRange("jobOpCost", 1, 0, 10_000);
            stationCraftCost = b
                    .comment("Spirit per craft at a crafting station.")
                    .defineInRange("stationCraftCost", 1, 0, 10_000);
            standingOpCost = b
                    .comment("Spirit per standing-contract operation.")
                    .defineInRange("standingOpCost", 1, 0, 10_000);
            spiritFireCost = b
                    .comment("Spirit per smelt's worth (200 ticks) of Spirit Fire in a bound furnace.")
                    .defineInRange("spiritFireCost", 4, 0, 10_000);
            boardCostPerSecond = b
                    .comment("Spirit per second while a Spirit Board holds a radio's screen open.")
                    .defineInRange("boardCostPerSecond", 1, 0, 10_000);
            machinePower = b
                    .comment("Reliquaries feed FE to the machine beneath them (see reliquary.freeFePerTick for the rate).")
                    .define("machinePower", true);
            fePerSpirit = b
                    .comment("FE a Reliquary delivers for one Spirit, once the radio's battery is empty.")
                    .defineInRange("fePerSpirit", 20_000, 1, Integer.MAX_VALUE);
            b.pop();

            b.push("energy");
            batteryCapacity = b
                    .comment("FE the radio's built-in battery holds. It shows in the pool as Essence of the Void (1 FE = 1 mB),",
                            "and Essence in the pool's tanks tops the battery back up.")
                    .defineInRange("batteryCapacity", 1000, 0, Integer.MAX_VALUE);
            b.pop();

            b.push("transient_antenna");
            transientInterval = b
                    .comment("Ticks between a Transient Antenna's pulls or pushes.")
                    .defineInRange("transientInterval", 10, 1, 200);
            transientItemsPerOp = b
                    .comment("Most items a Transient Antenna moves per operation.")
                    .defineInRange("transientItemsPerOp", 64, 1, 4096);
            transientFluidPerOp = b
                    .comment("Most mB of fluid a Transient Antenna moves per operation.")
                    .defineInRange("transientFluidPerOp", 1000, 1, 1_000_000);
            transientFePerOp = b
                    .comment("Most FE a Transient Antenna moves per operation.")
                    .defineInRange("transientFePerOp", 10_000, 1, Integer.MAX_VALUE);
            b.pop();

            b.push("tar");
            tarHarmsMobs = b
                    .comment("Mobs standing in tar are poisoned and slowly hurt (players never are).")
                    .define("tarHarmsMobs", true);
            tarDamage = b
                    .comment("Damage per second to a mob in tar.")
                    .defineInRange("tarDamage", 1.0, 0.0, 100.0);
            tarSpiritPerHealth = b
                    .comment("A mob that dies in a radio's tar feeds that radio this much Spirit per point of its max health",
                            "(a zombie has 20). 0 turns it off.")
                    .defineInRange("tarSpiritPerHealth", 1.0, 0.0, 100.0);
            b.pop();
        }
    }
}
