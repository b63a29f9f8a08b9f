package lanteren.tacz_x_guns_lights_addon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Client-side config. Loaded from {@code config/tacz_x_guns_lights_addon-client.toml}.
 */
public final class Config {

    public static final ForgeConfigSpec SPEC;

    // === muzzleFlash ===

    public static final ForgeConfigSpec.BooleanValue MUZZLE_FLASH_ENABLED;
    public static final ForgeConfigSpec.IntValue MUZZLE_RADIUS;
    /**
     * TaCZ keeps silencer and muzzle-brake/compensator in the same slot; only an attachment
     * that silences the gun counts, a brake or compensator does not.
     */
    public static final ForgeConfigSpec.EnumValue<SilencedLight> SILENCED_LIGHT;
    public static final ForgeConfigSpec.IntValue MUZZLE_FLASH_DURATION_TICKS;
    public static final ForgeConfigSpec.DoubleValue MUZZLE_OFFSET_BLOCKS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MUZZLE_FLASH_BLACKLIST;
    public static final ForgeConfigSpec.BooleanValue MUZZLE_FLASH_AUTO_DETECT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MUZZLE_FLASH_AUTO_DETECT_KEYWORDS;
    /** Level of the server-side flash light block when the gun carries a silencer. */
    public static final ForgeConfigSpec.IntValue SILENCED_LIGHT_LEVEL;

    // === bulletTrail ===

    /** Enables the trail light that follows bullets in flight. */
    public static final ForgeConfigSpec.BooleanValue BULLET_LIGHTING_ENABLED;
    public static final ForgeConfigSpec.DoubleValue BULLET_TRACER_STEP_BLOCKS;
    public static final ForgeConfigSpec.IntValue BULLET_TRACER_TTL_TICKS;
    public static final ForgeConfigSpec.IntValue BULLET_TRACER_RADIUS;
    public static final ForgeConfigSpec.IntValue BULLET_TRACER_HEAD_BONUS;
    public static final ForgeConfigSpec.BooleanValue BULLET_TRACER_ONLY_TRACER_AMMO;
    /** Brief flash with real radius where the bullet hit, or the shot would show no light at all. */
    public static final ForgeConfigSpec.IntValue BULLET_IMPACT_BONUS;
    /** How often, in server ticks, the light block following a bullet is moved. */
    public static final ForgeConfigSpec.IntValue BULLET_TICK_INTERVAL;

    // === balance ===

    public static final ForgeConfigSpec.BooleanValue BALANCE_ENABLED;
    public static final ForgeConfigSpec.DoubleValue BALANCE_PISTOL;
    public static final ForgeConfigSpec.DoubleValue BALANCE_SMG;
    public static final ForgeConfigSpec.DoubleValue BALANCE_RIFLE;
    public static final ForgeConfigSpec.DoubleValue BALANCE_SHOTGUN;
    public static final ForgeConfigSpec.DoubleValue BALANCE_SNIPER;
    public static final ForgeConfigSpec.DoubleValue BALANCE_MG;
    public static final ForgeConfigSpec.DoubleValue BALANCE_RPG;
    /** TaCZ allows arbitrary custom types; anything not listed above lands here. */
    public static final ForgeConfigSpec.DoubleValue BALANCE_UNKNOWN;
    public static final ForgeConfigSpec.IntValue BALANCE_EXPLOSIVE_BONUS;

    /** What to do when a silencer is on the barrel. */
    public enum SilencedLight {
        /** Emit nothing at all — no muzzle flash, no bullet trail. */
        NONE,
        /** No muzzle flash, but keep the bullet trail light. */
        TRACER_ONLY,
        /** Attachment is irrelevant; same light as a bare barrel. */
        NORMAL;

        /**
         * Cycles NONE → TRACER_ONLY → NORMAL → NONE.
         */
        public SilencedLight next() {
            return switch (this) {
                case NONE -> TRACER_ONLY;
                case TRACER_ONLY -> NORMAL;
                case NORMAL -> NONE;
            };
        }
    }

    /** Whether a muzzle flash should be spawned for a player holding a silenced gun. */
    public static boolean muzzleFlashAllowedWhenSilenced() {
        // Only NORMAL lets the flash through; TRACER_ONLY and NONE both suppress it.
        return SILENCED_LIGHT.get() == SilencedLight.NORMAL;
    }

    /** Whether a bullet tracer may trail behind a shot fired from a silenced gun. */
    public static boolean tracerAllowedWhenSilenced() {
        // TRACER_ONLY and NORMAL both keep the trail; only NONE removes it.
        return SILENCED_LIGHT.get() != SilencedLight.NONE;
    }

    // === render ===

    public static final ForgeConfigSpec.DoubleValue GLOBAL_RADIUS_SCALE;
    /** Re-schedule light recalcs in {@code renderLevel()} (once per frame) instead of every tick. */
    public static final ForgeConfigSpec.BooleanValue SUB_TICK_LIGHT;

    // === internals ===

    /** Print active light-source counts to INFO every 10 seconds. */
    public static final ForgeConfigSpec.BooleanValue DEBUG_LOG_STATS;
    /** How many guns' silencer lookups are remembered. */
    public static final ForgeConfigSpec.IntValue SILENCE_CACHE_SIZE;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Each push opens a TOML section until the matching pop. Keys like "enabled" and
        // "radiusBlocks" repeat across sections, so they must stay inside their own push/pop pair
        // to remain distinct.
        b.push("muzzle_flash");
        MUZZLE_FLASH_ENABLED = b.comment("Enable muzzle-flash dynamic lighting when firing TaCZ guns.")
                .define("enabled", true);
        MUZZLE_RADIUS = b.comment(
                "Base light radius of an unsuppressed muzzle flash, in blocks (1..15).",
                "This is the reach of the flash: 12 means the glow fades out ~12 blocks away.",
                "The actual radius per weapon is this value scaled by the [balance] section,",
                "so a pistol and an RPG do not flash identically.")
                .defineInRange("radiusBlocks", 12, 1, 15);
        SILENCED_LIGHT = b.comment(
                "What still lights up when a silencer is attached (a muzzle",
                "brake/compensator in the same slot does not silence, so it changes nothing).",
                "NONE        - nothing at all: no muzzle flash, no bullet trail (default).",
                "TRACER_ONLY - no muzzle flash, but bullets still leave their trail light.",
                "NORMAL      - the attachment changes nothing, same light as a bare barrel.")
                .defineEnum("silencedLight", SilencedLight.NONE);
        MUZZLE_FLASH_DURATION_TICKS = b.comment("How many client ticks a muzzle flash stays lit (1 tick = 1/20 sec).")
                .defineInRange("durationTicks", 1, 1, 20);
        MUZZLE_OFFSET_BLOCKS = b.comment(
                "How far in front of the shooter's eyes the flash sits, in blocks.",
                "Too small and the light sits inside your own head, which reads as \"everything",
                "around me lights up\" rather than \"my gun flashed\" — that is what 0.8 did.",
                "Roughly the length of the weapon is about right.")
                .defineInRange("muzzleOffsetBlocks", 1.6, 0.0, 4.0);
        MUZZLE_FLASH_BLACKLIST = b.comment(
                "Gun IDs that should never spawn a muzzle-flash light (e.g. crossbows,",
                "grenade launchers — anything that doesn't realistically flash).",
                "One entry per line, format \"namespace:path\", e.g. \"tacz:crossbow\".",
                "Find the exact ID from the gun's data-pack file name (without .json).")
                .defineList("muzzleFlashBlacklist", List.of(), o -> o instanceof String);
        MUZZLE_FLASH_AUTO_DETECT = b.comment(
                "TaCZ has no real \"is this a bow/crossbow\" flag — every weapon (including",
                "crossbows made from TaCZ) is the exact same gun type under the hood, just a",
                "different resource-pack skin. So this is a heuristic, not a hard detector:",
                "if enabled, a gun is auto-skipped when its ID (namespace:path) contains any",
                "of the keywords below, case-insensitive. Good enough to catch most crossbow/",
                "bow-style weapons out of the box without listing every one by hand. Use the",
                "exact muzzleFlashBlacklist above for anything this heuristic misses.")
                .define("autoDetectBowLikeWeapons", true);
        MUZZLE_FLASH_AUTO_DETECT_KEYWORDS = b.comment(
                "Keywords checked against each gun's ID when autoDetectBowLikeWeapons is on.")
                .defineList("muzzleFlashAutoDetectKeywords", List.of("bow", "crossbow", "arrow"), o -> o instanceof String);
        SILENCED_LIGHT_LEVEL = b.comment(
                "Light level (1..15) of the server-side light block a shot places when a",
                "silencer is attached; unsuppressed shots use radiusBlocks above.")
                .defineInRange("silencedLightLevel", 6, 1, 15);
        b.pop();

        b.push("bullet_trail");
        BULLET_LIGHTING_ENABLED = b.comment("Enable dynamic trail-light following TaCZ bullets in flight.")
                .define("enabled", true);
        b.pop();

        // Trail settings live in a separate bullet_tracer section, while bullet_trail holds only
        // the enabled flag.
        b.push("bullet_tracer");
        BULLET_TRACER_STEP_BLOCKS = b.comment(
                "Distance in blocks between consecutive trail sparks.",
                "1.0 gives a continuous streak (one spark per block flown). Larger values",
                "leave visible gaps and are cheaper; smaller values are denser but cost more",
                "light-engine updates. Note that bullets fly tens of blocks per tick, so this",
                "is what decides whether a shot reads as a streak or as a few stray dots.")
                .defineInRange("stepBlocks", 1.0, 0.5, 16.0);
        BULLET_TRACER_TTL_TICKS = b.comment(
                "How many ticks each trail spark stays lit (1 tick = 1/20 sec).",
                "Keep it short: light that outlives the shot itself reads as lag rather than",
                "as a flash. 2 ticks = 100 ms. The impact flash lives twice this long.",
                "With subTickLight on, the light engine flushes every frame, so even 1 tick",
                "is reliably visible.")
                .defineInRange("ttlTicks", 2, 1, 20);
        BULLET_TRACER_RADIUS = b.comment(
                "Base light radius of each trail spark, in blocks (1..15).",
                "Scaled per weapon by the [balance] section below.")
                .defineInRange("radiusBlocks", 3, 1, 15);
        BULLET_TRACER_HEAD_BONUS = b.comment(
                "Extra radius (in blocks) for the spark sitting on the bullet itself, on top",
                "of radiusBlocks. A brighter head with a dimmer tail is what makes a tracer",
                "read as a moving projectile rather than a static line. 0 disables the effect.")
                .defineInRange("headBonusBlocks", 1, 0, 8);
        BULLET_TRACER_ONLY_TRACER_AMMO = b.comment(
                "If true, only bullets TaCZ itself marks as tracer ammo emit trail light.",
                "Matches TaCZ's own tracer rendering, but means ordinary ammo flies dark.")
                .define("onlyTracerAmmo", false);
        BULLET_IMPACT_BONUS = b.comment(
                "Extra radius in blocks for a brief flash where the bullet actually hit,",
                "on top of radiusBlocks. This is what makes a point-blank shot read: the wall",
                "you shot lights up, instead of the only light being the flash at your own face.",
                "The impact flash also lives twice as long as an ordinary trail spark.",
                "0 disables it.")
                .defineInRange("impactBonusBlocks", 4, 0, 10);
        BULLET_TICK_INTERVAL = b.comment(
                "Every how many server ticks the light block following a bullet is moved.",
                "1 moves it every tick; larger values are cheaper but leave the light behind.")
                .defineInRange("bulletTickInterval", 1, 1, 20);
        b.pop();

        b.push("balance");
        BALANCE_ENABLED = b.comment(
                "Scale light radius by the weapon's TaCZ gun type, so a 9mm pistol does not",
                "light up the street like a rocket launcher (and vice versa). Multipliers are",
                "applied to muzzle_flash.radiusBlocks and bullet_tracer.radiusBlocks.",
                "Turn off to give every weapon in the game the exact same radius.")
                .define("scaleByGunType", true);
        BALANCE_PISTOL = b.comment("Radius multiplier for TaCZ type \"pistol\".").defineInRange("pistol", 0.65, 0.0, 2.0);
        BALANCE_SMG = b.comment("Radius multiplier for TaCZ type \"smg\".").defineInRange("smg", 0.80, 0.0, 2.0);
        BALANCE_RIFLE = b.comment("Radius multiplier for TaCZ type \"rifle\".").defineInRange("rifle", 1.00, 0.0, 2.0);
        BALANCE_SHOTGUN = b.comment("Radius multiplier for TaCZ type \"shotgun\".").defineInRange("shotgun", 1.10, 0.0, 2.0);
        BALANCE_SNIPER = b.comment("Radius multiplier for TaCZ type \"sniper\".").defineInRange("sniper", 1.15, 0.0, 2.0);
        BALANCE_MG = b.comment("Radius multiplier for TaCZ type \"mg\" (machine guns).").defineInRange("mg", 1.05, 0.0, 2.0);
        BALANCE_RPG = b.comment("Radius multiplier for TaCZ type \"rpg\" (rocket/grenade launchers).").defineInRange("rpg", 1.40, 0.0, 2.0);
        BALANCE_UNKNOWN = b.comment(
                "Radius multiplier for weapons whose type is missing or unrecognised",
                "(custom gun packs are free to invent their own type strings).")
                .defineInRange("unknown", 1.00, 0.0, 2.0);
        BALANCE_EXPLOSIVE_BONUS = b.comment(
                "Extra radius in blocks for projectiles TaCZ flags as explosive, added after",
                "the type multiplier. Catches rockets and grenades even in gun packs that",
                "label them as something other than \"rpg\".")
                .defineInRange("explosiveBonusBlocks", 3, 0, 8);
        b.pop();

        b.push("render");
        GLOBAL_RADIUS_SCALE = b.comment(
                "Global radius multiplier applied to every light this addon creates,",
                "after all per-weapon balancing.",
                "1.0 = use configured radii as-is.",
                "0.0 = effectively disable lighting without unloading the mixin.")
                .defineInRange("globalRadiusScale", 1.0, 0.0, 1.0);
        SUB_TICK_LIGHT = b.comment(
                "Update light every rendered frame instead of every game tick.",
                "The vanilla light engine flushes its updates from LevelRenderer.renderLevel(),",
                "i.e. once per frame, so light placed before rendering shows up in that same",
                "frame — at 60 fps that is three updates per game tick instead of one.",
                "What it fixes: a fast bullet's light otherwise appears in 50 ms jumps, and a",
                "point-blank shot (bullet alive for a single tick) can produce no light at all.",
                "What it does NOT do: block light is still integer and still snaps to whole",
                "blocks — this makes the light land at the right moment and place, not smoother.",
                "Turn off if you suspect it costs you frames.")
                .define("subTickLight", true);
        b.pop();

        b.push("internals");
        DEBUG_LOG_STATS = b.comment("If true, print active light-source counts to INFO log every 10 seconds.")
                .define("debugLogStats", false);
        SILENCE_CACHE_SIZE = b.comment("How many guns' silencer lookups are remembered before old ones are dropped.")
                .defineInRange("silenceCacheSize", 256, 16, 4096);
        b.pop();

        // Built last, after every value is defined. A value defined after build() would not be
        // part of the spec.
        SPEC = b.build();
    }

    /**
     * Holds only static state; never instantiated.
     */
    private Config() {}

    public static void register(ModLoadingContext ctx) {
        // Registered as CLIENT, so the values live in a per-client file under the name shown in
        // the class doc.
        ctx.registerConfig(ModConfig.Type.CLIENT, SPEC, "tacz_x_guns_lights_addon-client.toml");
    }

    /**
     * Apply {@link #GLOBAL_RADIUS_SCALE} to a raw radius, clamped to the [0, 15] vanilla range.
     *
     * @param rawRadius The nominal radius (in blocks).
     * @return The scaled & clamped value (0..15).
     */
    public static int applyRadiusScale(int rawRadius) {
        double scale = GLOBAL_RADIUS_SCALE.get();
        // Scale is capped at 1.0 by its range, so 1.0 skips the multiply. The raw value is still
        // clamped: 20 becomes 15.
        if (scale >= 1.0) return clampRadius(rawRadius);
        // Zero and below give 0 outright, regardless of raw radius.
        if (scale <= 0.0) return 0;
        // Rounded, not truncated: raw 12 at scale 0.5 gives 6, raw 3 at 0.1 gives round(0.3) = 0,
        // raw 5 at 0.5 gives round(2.5) = 3.
        return clampRadius((int) Math.round(rawRadius * scale));
    }

    /**
     * Block light runs 0..15, so anything outside is pinned to that range; negative input gives 0.
     */
    public static int clampRadius(int radius) {
        if (radius < 0) return 0;
        return Math.min(15, radius);
    }

    public enum Strength { OFF, LOW, MEDIUM, HIGH, CUSTOM;

        /** Cycle order OFF → LOW → MEDIUM → HIGH → OFF; CUSTOM cycles back to MEDIUM. */
        public Strength next() {
            // OFF belongs to the per-section strength only; Preset has no OFF value.
            return switch (this) {
                case OFF -> LOW;
                case LOW -> MEDIUM;
                case MEDIUM -> HIGH;
                case HIGH -> OFF;
                case CUSTOM -> MEDIUM;
            };
        }
    }

    /**
     * What each muzzle-flash preset sets. The middle value matches the defaults of
     * {@link Config#MUZZLE_RADIUS} and {@link Config#MUZZLE_FLASH_DURATION_TICKS}.
     */
    private record MuzzleStep(int radius, int durationTicks) {}

    /**
     * OFF and CUSTOM have no fixed values and return null; callers check for it.
     */
    private static MuzzleStep muzzleStep(Strength s) {
        return switch (s) {
            // All three presets keep duration at 1 tick; only the radius differs.
            case LOW -> new MuzzleStep(8, 1);
            case MEDIUM -> new MuzzleStep(12, 1);
            case HIGH -> new MuzzleStep(15, 1);
            default -> null;
        };
    }

    private record TracerStep(int radius, double step, int ttl, int headBonus) {}

    private static TracerStep tracerStep(Strength s) {
        return switch (s) {
            // Fields are radius, spark spacing in blocks, ttl in ticks and head bonus. LOW halves
            // the spark count relative to MEDIUM with spacing 2.0.
            case LOW -> new TracerStep(2, 2.0, 2, 0);
            case MEDIUM -> new TracerStep(3, 1.0, 2, 1);
            case HIGH -> new TracerStep(5, 0.5, 3, 2);
            default -> null;
        };
    }

    // === muzzle flash ===

    /** Recover which preset the muzzle-flash radius/duration pair corresponds to; CUSTOM if none. */
    public static Strength muzzleStrength() {
        // OFF is reported from the enabled flag alone, whatever the radius and duration still
        // hold, since setMuzzleStrength(OFF) leaves them as they were.
        if (!MUZZLE_FLASH_ENABLED.get()) return Strength.OFF;
        for (Strength s : new Strength[] {Strength.LOW, Strength.MEDIUM, Strength.HIGH}) {
            MuzzleStep step = muzzleStep(s);
            if (step != null && MUZZLE_RADIUS.get() == step.radius()
                    && MUZZLE_FLASH_DURATION_TICKS.get() == step.durationTicks()) {
                return s;
            }
        }
        return Strength.CUSTOM;
    }

    /** Write a muzzle-flash strength into the radius/duration/enabled config values. */
    public static void setMuzzleStrength(Strength s) {
        if (s == Strength.OFF) {
            MUZZLE_FLASH_ENABLED.set(false);
            return;
        }
        MuzzleStep step = muzzleStep(s);
        // Only CUSTOM reaches here with null, because OFF returned above.
        if (step == null) return; // CUSTOM: do not touch custom values
        MUZZLE_FLASH_ENABLED.set(true);
        MUZZLE_RADIUS.set(step.radius());
        MUZZLE_FLASH_DURATION_TICKS.set(step.durationTicks());
    }

    // === tracer / bullet trail ===

    /** Recover which preset the tracer radius/step/ttl/head-bonus tuple corresponds to; CUSTOM if none. */
    public static Strength tracerStrength() {
        // As with muzzle strength, a disabled trail is OFF even if the other values still match a
        // preset.
        if (!BULLET_LIGHTING_ENABLED.get()) return Strength.OFF;
        for (Strength s : new Strength[] {Strength.LOW, Strength.MEDIUM, Strength.HIGH}) {
            TracerStep step = tracerStep(s);
            if (step != null && BULLET_TRACER_RADIUS.get() == step.radius()
                    && Math.abs(BULLET_TRACER_STEP_BLOCKS.get() - step.step()) < 1e-6
                    && BULLET_TRACER_TTL_TICKS.get() == step.ttl()
                    && BULLET_TRACER_HEAD_BONUS.get() == step.headBonus()) {
                return s;
            }
        }
        return Strength.CUSTOM;
    }

    /** Write a tracer strength into the bullet-trail config values. */
    public static void setTracerStrength(Strength s) {
        if (s == Strength.OFF) {
            BULLET_LIGHTING_ENABLED.set(false);
            return;
        }
        TracerStep step = tracerStep(s);
        // OFF is handled above, so null here means CUSTOM.
        if (step == null) return; // CUSTOM: do not touch custom values
        BULLET_LIGHTING_ENABLED.set(true);
        BULLET_TRACER_RADIUS.set(step.radius());
        BULLET_TRACER_STEP_BLOCKS.set(step.step());
        BULLET_TRACER_TTL_TICKS.set(step.ttl());
        BULLET_TRACER_HEAD_BONUS.set(step.headBonus());
    }

    // Parsed blacklist set and auto-detect keyword list, keyed by the identity of the raw config
    // list; they are only rebuilt when that list instance changes.
    private static volatile List<? extends String> cachedBlacklistRaw = null;
    /**
     * Empty defaults make the first lookup treat every id as not listed until a rebuild runs. The
     * null raw key guarantees that rebuild on first call.
     */
    private static volatile Set<String> cachedBlacklistSet = Collections.emptySet();
    private static volatile List<? extends String> cachedKeywordsRaw = null;
    private static volatile List<String> cachedKeywordsList = Collections.emptyList();

    public static boolean isMuzzleFlashBlacklisted(ResourceLocation gunId) {
        if (gunId == null) return false;
        String id = gunId.toString();

        List<? extends String> rawBlacklist = MUZZLE_FLASH_BLACKLIST.get();
        // Cache is keyed on the identity of the list instance, not its contents, so a reload that
        // hands back a new list triggers a rebuild and repeated calls with the same instance skip
        // parsing. Entries are trimmed and lowercased, blank or null ones dropped, and duplicates
        // collapse in the set.
        if (rawBlacklist != cachedBlacklistRaw) {
            Set<String> rebuilt = new HashSet<>(rawBlacklist.size());
            for (String s : rawBlacklist) {
                if (s == null || s.isBlank()) continue;
                rebuilt.add(s.trim().toLowerCase(Locale.ROOT));
            }
            // The set is written before the raw key. With both volatile, a thread that sees the
            // new raw list also sees the rebuilt set. Two threads rebuilding at once produce equal
            // results, so either write may win.
            cachedBlacklistSet = rebuilt;
            cachedBlacklistRaw = rawBlacklist;
        }
        // Exact match on the full "namespace:path" string. The id is not lowercased here;
        // ResourceLocation paths are lowercase by rule, so it lines up with the lowercased
        // entries.
        if (cachedBlacklistSet.contains(id)) return true;

        // Auto-detect runs only after the exact blacklist misses, so a listed id is skipped even
        // with auto-detect off.
        if (!MUZZLE_FLASH_AUTO_DETECT.get()) return false;
        List<? extends String> rawKeywords = MUZZLE_FLASH_AUTO_DETECT_KEYWORDS.get();
        // Same identity-keyed rebuild as the blacklist above, with the list published before its
        // raw key.
        if (rawKeywords != cachedKeywordsRaw) {
            List<String> rebuilt = new ArrayList<>(rawKeywords.size());
            for (String s : rawKeywords) {
                if (s == null || s.isBlank()) continue;
                rebuilt.add(s.trim().toLowerCase(Locale.ROOT));
            }
            cachedKeywordsList = rebuilt;
            cachedKeywordsRaw = rawKeywords;
        }
        for (String keyword : cachedKeywordsList) {
            // Plain substring match anywhere in "namespace:path": keyword "bow" matches
            // "tacz:crossbow", and so does "arrow" in any id containing it. An empty keyword list
            // never matches.
            if (id.contains(keyword)) return true;
        }
        return false;
    }

    // === whole-config presets ===

    /**
     * Whole-config quality presets. Each preset bundles a coordinated set of values across
     * muzzle_flash, bullet_trail and render sections so the user doesn't have to tune them by hand.
     */
    public enum Preset { LOW, MEDIUM, HIGH, CUSTOM;

        /** Cycle order LOW → MEDIUM → HIGH → LOW; CUSTOM cycles back to MEDIUM. */
        public Preset next() {
            return switch (this) {
                case LOW -> MEDIUM;
                case MEDIUM -> HIGH;
                case HIGH -> LOW;
                case CUSTOM -> MEDIUM;
            };
        }
    }

    /**
     * Snapshot of every config value controlled by the presets. Also used to remember the
     * user's own tuning for {@link Preset#CUSTOM} (see {@link #saveCustomSnapshot()}).
     */
    private record Snapshot(
            boolean muzzleEnabled, int muzzleRadius, int flashDuration,
            boolean bulletEnabled, int bulletRadius, int bulletTtl, double bulletStep,
            int bulletHeadBonus,
            double radiusScale) {}

    /**
     * Lives only in this field, not in the TOML spec. It stays null until saveCustomSnapshot is
     * called.
     */
    private static volatile Snapshot customSnapshot = null;

    /** Remember the current values so {@link Preset#CUSTOM} can restore the same tuning. */
    public static void saveCustomSnapshot() {
        customSnapshot = currentSnapshot();
    }

    private static Snapshot currentSnapshot() {
        return new Snapshot(
                MUZZLE_FLASH_ENABLED.get(), MUZZLE_RADIUS.get(), MUZZLE_FLASH_DURATION_TICKS.get(),
                BULLET_LIGHTING_ENABLED.get(), BULLET_TRACER_RADIUS.get(), BULLET_TRACER_TTL_TICKS.get(),
                BULLET_TRACER_STEP_BLOCKS.get(), BULLET_TRACER_HEAD_BONUS.get(),
                GLOBAL_RADIUS_SCALE.get()
        );
    }

    private static void applySnapshot(Snapshot s) {
        MUZZLE_FLASH_ENABLED.set(s.muzzleEnabled);
        MUZZLE_RADIUS.set(s.muzzleRadius);
        MUZZLE_FLASH_DURATION_TICKS.set(s.flashDuration);
        BULLET_LIGHTING_ENABLED.set(s.bulletEnabled);
        BULLET_TRACER_RADIUS.set(s.bulletRadius);
        BULLET_TRACER_TTL_TICKS.set(s.bulletTtl);
        BULLET_TRACER_STEP_BLOCKS.set(s.bulletStep);
        BULLET_TRACER_HEAD_BONUS.set(s.bulletHeadBonus);
        GLOBAL_RADIUS_SCALE.set(s.radiusScale);
    }

    /** Apply a preset to the underlying config values. {@link Preset#CUSTOM} restores the user's saved tuning. */
    public static void applyPreset(Preset p) {
        if (p == Preset.CUSTOM) {
            // With no saved snapshot nothing is written, so the current values stand and
            // detectCurrentPreset may still report LOW, MEDIUM or HIGH.
            if (customSnapshot != null) applySnapshot(customSnapshot);
            // If no snapshot exists yet, leave values untouched so re-entering Custom is a no-op.
            return;
        }
        applySnapshot(snapshotFor(p));
    }

    /** Inspect current config values and return the matching preset, or CUSTOM if none match exactly. */
    public static Preset detectCurrentPreset() {
        Snapshot cur = currentSnapshot();
        for (Preset p : new Preset[] { Preset.LOW, Preset.MEDIUM, Preset.HIGH }) {
            // Record equality compares every component exactly, with no tolerance like the one in
            // tracerStrength. A global scale other than 1.0, or any single changed value, reports
            // CUSTOM.
            if (snapshotFor(p).equals(cur)) return p;
        }
        return Preset.CUSTOM;
    }

    /** Preset definitions; CUSTOM simply mirrors the current values. */
    private static Snapshot snapshotFor(Preset p) {
        // These tuples must stay in step with muzzleStep and tracerStep, or a whole-config preset
        // and the per-section strength will disagree about what LOW, MEDIUM or HIGH means. MEDIUM
        // must also equal the defineInRange defaults, since resetToDefaults relies on it.
        return switch (p) {
            // Lightest setting: tight flash, sparse short tracers (one spark per 2 blocks).
            case LOW -> new Snapshot(true, 8, 1, true, 2, 2, 2.0, 0, 1.0);
            // Default: matches the built-in config defaults.
            case MEDIUM -> new Snapshot(true, 12, 1, true, 3, 2, 1.0, 1, 1.0);
            // Visually richest: bright flash, dense bullet trail.
            case HIGH -> new Snapshot(true, 15, 1, true, 5, 3, 0.5, 2, 1.0);
            // CUSTOM returns the live values, so comparing against it always matches;
            // detectCurrentPreset therefore only loops over LOW, MEDIUM and HIGH.
            case CUSTOM -> currentSnapshot();
        };
    }

    /** Reset every lighting-related config value back to its built-in default (i.e. MEDIUM). */
    public static void resetToDefaults() {
        applyPreset(Preset.MEDIUM);
        // Cleared after applying MEDIUM, so a later switch to CUSTOM is a no-op rather than
        // restoring the old tuning.
        customSnapshot = null;
    }

    // === per-gun-type radius scaling ===

    /**
     * Multiplier from {@link #BALANCE_ENABLED} and the per-type config values above.
     *
     * @param taczGunType gun type string of the weapon, e.g. {@code "pistol"}; may be null
     */
    public static double gunTypeScale(String taczGunType) {
        // With balancing off every type gets 1.0, including missing or unknown ones.
        if (!BALANCE_ENABLED.get()) return 1.0;
        // Null and blank types take the unknown multiplier rather than failing in the switch.
        if (taczGunType == null || taczGunType.isBlank()) return BALANCE_UNKNOWN.get();
        // Input is trimmed and lowercased first, so " Pistol " uses the pistol multiplier. Any
        // other string, including custom pack types, falls to BALANCE_UNKNOWN.
        return switch (taczGunType.trim().toLowerCase(Locale.ROOT)) {
            case "pistol" -> BALANCE_PISTOL.get();
            case "smg" -> BALANCE_SMG.get();
            case "rifle" -> BALANCE_RIFLE.get();
            case "shotgun" -> BALANCE_SHOTGUN.get();
            case "sniper" -> BALANCE_SNIPER.get();
            case "mg" -> BALANCE_MG.get();
            case "rpg" -> BALANCE_RPG.get();
            default -> BALANCE_UNKNOWN.get();
        };
    }

}
