/*
 * Defines this client's settings for distance-based tick reduction of Create block entities,
 * render-distance and behind-camera culling, sound gating (distance culling, spam caps, time
 * budget) and Sable ship handling. A static initializer builds the config spec, and hot-path code
 * reads public static cached copies of each value instead of querying the spec. When the spec's
 * config loads or reloads, onLoad fills those caches via applyRuntimeValues and also derives
 * squared distances, power-of-two divisor masks and culling-active flags. Each setter follows one
 * fixed order: write the spec values, recompute the caches, then save the CLIENT config file.
 */
package com.example.createtickcontroller.config;

import com.example.createtickcontroller.client.CullingExclusions;

import java.util.List;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Registers the annotated static handlers on the mod event bus for this mod id, which is how
 * onLoad receives config load and reload events.
 */
@EventBusSubscriber(modid = "createtickcontroller", bus = EventBusSubscriber.Bus.MOD)
public class TickControllerClientConfig {
    /**
     * One builder is shared by the whole static initializer: every define call adds a key under
     * the section opened by push, and build must come last.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Spec handles are assigned exactly once in the static block below. applyRuntimeValues reads
     * them, and the public setters write them.
     */
    private static final ModConfigSpec.BooleanValue DISTANCE_TICK_REDUCTION;
    private static final ModConfigSpec.IntValue FULL_RATE_DISTANCE;
    private static final ModConfigSpec.IntValue REDUCED_RATE_DISTANCE;
    private static final ModConfigSpec.IntValue MID_DIVISOR;
    private static final ModConfigSpec.IntValue FAR_DIVISOR;
    private static final ModConfigSpec.IntValue BE_RENDER_DISTANCE;
    private static final ModConfigSpec.IntValue OTHER_BE_RENDER_DISTANCE;
    private static final ModConfigSpec.BooleanValue BEHIND_CAMERA_CULLING;
    private static final ModConfigSpec.BooleanValue SOUND_DISTANCE_CULLING;
    private static final ModConfigSpec.BooleanValue SOUND_LOCAL_CULLING;
    private static final ModConfigSpec.IntValue SOUND_CULL_DISTANCE;
    private static final ModConfigSpec.IntValue SOUND_SPAM_CAP;
    private static final ModConfigSpec.IntValue SOUND_MAX_PER_TICK;
    private static final ModConfigSpec.IntValue SOUND_SPAM_CAP_PER_SECOND;
    private static final ModConfigSpec.DoubleValue SOUND_BUDGET_MS;
    private static final ModConfigSpec.IntValue SOUND_PROTECT_DISTANCE;
    /**
     * Holds the user list of exclusion patterns. applyRuntimeValues hands it unchanged to
     * CullingExclusions on each apply.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> CULLING_EXCLUSIONS;
    private static final ModConfigSpec.BooleanValue SABLE_TICK_REDUCTION;
    private static final ModConfigSpec.IntValue SABLE_FULL_RATE_DISTANCE;
    private static final ModConfigSpec.IntValue SABLE_RENDER_DISTANCE;
    private static final ModConfigSpec.BooleanValue SABLE_SOUND_PROJECTION;
    /**
     * Built only after every key is defined and the section is popped, so it holds the complete
     * set of keys.
     */
    public static final ModConfigSpec SPEC;

    static {
        // Opens the "clientTicks" section; every key defined below lives inside it until the pop
        // near the end of this block.
        BUILDER.comment(
            "Client-side FPS relief for large Create bases",
            "Every Create block entity also ticks on the CLIENT each game tick",
            "(animation lerps, belt item simulation, effects). In a big base the",
            "client 'tick' section of the F3 profiler can starve the renderer.",
            "Distance-based reduction ticks far-away Create block entities less",
            "often: full rate up close (rotation visuals are render-time based",
            "and stay perfectly smooth), reduced rate at distance where the",
            "difference is invisible. Purely visual and local to this client -",
            "server logic and item transport are never affected.").push("clientTicks");

        DISTANCE_TICK_REDUCTION = BUILDER
            .comment("Enable distance-based client tick reduction for Create block entities")
            .define("distanceTickReduction", true);

        // Accepts 4 to 128 blocks. applyRuntimeValues stores this value and its square, which
        // hot-path checks compare against.
        FULL_RATE_DISTANCE = BUILDER
            .comment(
                "Up to this distance (blocks from camera), block entities tick at",
                "full rate - everything you can see up close stays flawless.",
                "Keep >= 32 so Create's ambient machine sounds are unaffected.")
            .defineInRange("fullRateDistance", 32, 4, 128);

        // The range check still allows a value below fullRateDistance (for example full 100,
        // reduced 64); applyRuntimeValues raises it to fullRateDistance in that case.
        REDUCED_RATE_DISTANCE = BUILDER
            .comment(
                "Between fullRateDistance and this, block entities tick every 2nd",
                "tick; beyond it, every farDivisor-th tick.")
            .defineInRange("reducedRateDistance", 64, 16, 256);

        // A value of 1 yields a mask of 0 in applyRuntimeValues. 16 is the largest accepted value.
        MID_DIVISOR = BUILDER
            .comment(
                "Tick divisor in the middle band (fullRateDistance to",
                "reducedRateDistance). 2 = every 2nd tick (historical behavior).",
                "1 disables reduction in this band; raise to 4 on weak machines -",
                "this band is the machines you actually look at, so higher values",
                "are visible up close.")
            .defineInRange("midDivisor", 2, 1, 16);

        FAR_DIVISOR = BUILDER
            .comment(
                "Tick divisor beyond reducedRateDistance (4 = 5 ticks/second).",
                "1 = vanilla (no reduction in the far band).")
            .defineInRange("farDivisor", 4, 1, 64);

        // The upper bound equals the default of 64. At 64 applyRuntimeValues leaves
        // beRenderCullingActive false, so render culling only turns on once the value is set below
        // the maximum.
        BE_RENDER_DISTANCE = BUILDER
            .comment(
                "Maximum distance (blocks) at which Create block entities are",
                "RENDERED. 64 = vanilla radius (no culling). Lower values skip the",
                "dynamic renderer of distant machines - a major FPS win in bases",
                "where block entity rendering dominates the frame. With Flywheel's",
                "backend enabled the machine bodies stay visible (instanced) and",
                "only far dynamic details (belt items, dials) disappear; with",
                "/flywheel backend off, whole machines vanish beyond this radius.")
            .defineInRange("beRenderDistance", 64, 8, 64);

        // The range starts at 16, unlike the Create render distance's floor of 8. As with that
        // setting, 64 leaves otherBeRenderCullingActive false.
        OTHER_BE_RENDER_DISTANCE = BUILDER
            .comment(
                "Same render-distance culling for ALL OTHER block entities",
                "(vanilla chests, signs, other mods' containers...). 64 = vanilla",
                "(no culling). WARNING: unlike Create machines (whose bodies stay",
                "visible through Flywheel), these are entirely renderer-drawn -",
                "beyond this radius chests, signs and banners visibly disappear.",
                "24-32 is a reasonable aggressive value.")
            .defineInRange("otherBeRenderDistance", 64, 16, 64);

        BEHIND_CAMERA_CULLING = BUILDER
            .comment(
                "Skip rendering Create block entities whose entire render",
                "bounding box is behind the camera. Sodium already culls whole",
                "16x16x16 sections, but standing inside a machine hall the",
                "neighboring sections stay 'visible' while half their machines are",
                "behind you. Correct for long machines (belts) because the full",
                "render box is tested, and automatically disabled during Iris",
                "shadow passes so shader shadows stay intact.")
            .define("behindCameraCulling", true);

        SOUND_DISTANCE_CULLING = BUILDER
            .comment(
                "Drop positional sound packets that are too far to hear. Vanilla",
                "creates an audio channel (BLOCKING the render thread on a",
                "CompletableFuture) for EVERY sound received, even ones far",
                "beyond audible range - and servers broadcast sounds to 64 blocks",
                "while most are audible at 16. Lossless at the default distance.")
            .define("soundDistanceCulling", true);

        SOUND_LOCAL_CULLING = BUILDER
            .comment(
                "Also apply the distance and spam filters to CLIENT-started",
                "positional sounds (SoundManager.play), not just server packets.",
                "Mods like Create Diesel Generators start engine/pumpjack sounds",
                "from tickClient every few ticks; each start blocks the render",
                "thread on its audio channel (~9% of the frame on the reference",
                "profile). Looping sounds and UI/music are never touched.")
            .define("soundLocalCulling", true);

        SOUND_CULL_DISTANCE = BUILDER
            .comment(
                "Culling radius in blocks per volume unit: a sound is dropped",
                "beyond soundCullDistance x max(1, volume). Default 48 = 3x the",
                "standard 16-block audible radius, so even extended-range sounds",
                "survive. Lower toward 24 for more FPS in loud factories.")
            .defineInRange("soundCullDistance", 48, 16, 256);

        SOUND_SPAM_CAP = BUILDER
            .comment(
                "Maximum starts of the SAME sound event per client tick (0 = off).",
                "20 identical clanks started in one tick are indistinguishable",
                "from 6, but each one blocks the render thread for its channel.")
            .defineInRange("soundSpamCap", 6, 0, 64);

        SOUND_MAX_PER_TICK = BUILDER
            .comment(
                "Hard cap on TOTAL server-sent sound starts per client tick",
                "(0 = off). Each start blocks the render thread for its audio",
                "channel; in a factory din, sounds beyond ~16/tick are",
                "indistinguishable. Bounds the worst case whatever the source.")
            .defineInRange("soundMaxPerTick", 16, 0, 128);

        SOUND_SPAM_CAP_PER_SECOND = BUILDER
            .comment(
                "Maximum starts of the SAME sound event per SECOND (0 = off).",
                "The per-tick cap does not bound the rate of a sound restarted",
                "every few ticks - a dozen nearby diesel engines each restarting",
                "their loop stays under 6/tick yet reaches 12+/second, and every",
                "start blocks the render thread on the audio channel. 10",
                "overlapping copies of the same sound per second are already",
                "indistinguishable from more.")
            .defineInRange("soundSpamCapPerSecond", 10, 0, 256);

        // Stored in milliseconds as a double, from 0.0 to 50.0. applyRuntimeValues turns it into
        // whole nanoseconds for soundBudgetNanos.
        SOUND_BUDGET_MS = BUILDER
            .comment(
                "TIME budget (milliseconds per tick, amortized) for starting",
                "sounds (0 = off). Every sound start blocks the render thread",
                "while the audio thread creates its channel - with audio-heavy",
                "mods like Sound Physics Remastered a single start can cost",
                "4-5 ms. Leaky bucket: time spent above the budget carries over",
                "as debt into following ticks, so the AVERAGE render-thread cost",
                "of sound starts never exceeds this value even when one start",
                "blows past it. UI, music and looping sounds are never dropped.",
                "Lower toward 1.0 for more FPS in loud factories.")
            .defineInRange("soundBudgetMs", 2.0, 0.0, 50.0);

        // Allowed range is 0 to 32. Its square is precomputed as soundProtectDistanceSq for
        // comparison against squared distances.
        SOUND_PROTECT_DISTANCE = BUILDER
            .comment(
                "Positional sounds within this distance of the player are",
                "NEVER dropped by the spam caps or the time budget (distance",
                "culling obviously passes them too). What happens next to",
                "your ears is gameplay - your own gunshots, block placing,",
                "a mob at melee range - and must not compete with machine",
                "din for the caps. 0 disables the protection. Note the caps",
                "and budget also only apply to BLOCKS-category sounds",
                "(machines); player/mob/weather sounds always pass.")
            .defineInRange("soundProtectDistance", 8, 0, 32);

        // The default is an empty list and empty lists are allowed. The validator accepts only
        // String elements, matching the List<? extends String> type of the handle.
        CULLING_EXCLUSIONS = BUILDER
            .comment(
                "Block entity classes NEVER affected by the client tick reduction",
                "or render culling. Match by full class name prefix (a package",
                "excludes a whole mod) or exact simple class name. Use for",
                "dynamic visuals that must stay exact at any distance/angle -",
                "e.g. suspension wheels and caterpillar tracks on vehicles.",
                "Tracks+ (dev.qwxon.tracks), Offroad vehicle wheels",
                "(dev.ryanhcode.offroad: rock cutting wheels, wheel mounts,",
                "borehead bearings), Create Propulsion thrusters and Create:",
                "Simulated torsion springs (wing animations on Sable",
                "structures) are always excluded, in addition to this list.")
            .defineListAllowEmpty("cullingExclusions", List.of(), () -> "", (Object o) -> o instanceof String);

        // Read into sableTickReduction on each apply. The Sable-specific full-rate and render
        // distances come right after.
        SABLE_TICK_REDUCTION = BUILDER
            .comment(
                "Aboard Sable ships (sub-levels), apply the normal distance",
                "tick bands to block entities using their TRUE visual distance",
                "(projected out of the plot chunks via Sable's API). false =",
                "shipboard block entities always tick at full rate. Before",
                "1.4.9 the raw plot distance was used, which throttled every",
                "shipboard block entity permanently. No effect without Sable.")
            .define("sableTickReduction", true);

        SABLE_FULL_RATE_DISTANCE = BUILDER
            .comment(
                "Aboard Sable ships, block entities within this TRUE visual",
                "distance always tick at full rate, whatever the global bands",
                "say - so the ship you are standing on stays perfectly smooth",
                "even on aggressive presets (Potato's global full-rate band is",
                "4 blocks). Beyond it, the normal mid/far bands apply on the",
                "true distance. No effect without Sable.")
            .defineInRange("sableFullRateDistance", 32, 4, 128);

        // The default of 48 is below the 64 maximum, so sableRenderCullingActive becomes true on
        // the first apply unless the user raises this to 64.
        SABLE_RENDER_DISTANCE = BUILDER
            .comment(
                "Render-culling radius (blocks of TRUE visual distance) for",
                "Create block entities aboard Sable ships. 64 = vanilla (no",
                "culling). Distant ships stop paying their dynamic renderers",
                "(multiblock thrusters, wheels, belt items...) while nearby",
                "ships stay fully detailed. No effect without Sable.")
            .defineInRange("sableRenderDistance", 48, 8, 64);

        SABLE_SOUND_PROJECTION = BUILDER
            .comment(
                "Project sound positions out of Sable sub-levels before the",
                "distance culling tests (Sable's own attenuation primitive).",
                "Keeps shipboard machine sounds audible next to a ship and",
                "correctly culls them when the ship is genuinely far away.",
                "No effect without Sable.")
            .define("sableSoundProjection", true);

        // Closes the "clientTicks" section opened at the top; build must follow the pop so the
        // section nesting is complete.
        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    // Cached runtime values
    public static boolean distanceTickReduction = true;
    /**
     * Initial values mirror the spec defaults, so code reading these fields before the first load
     * event sees the same behavior as a default config.
     */
    public static int fullRateDistance = 32;
    public static int reducedRateDistance = 64;
    public static int midDivisor = 2;
    public static int farDivisor = 4;
    public static int beRenderDistance = 64;
    public static int otherBeRenderDistance = 64;
    public static boolean behindCameraCulling = true;
    public static boolean soundDistanceCulling = true;
    public static boolean soundLocalCulling = true;
    public static int soundCullDistance = 48;
    public static int soundSpamCap = 6;
    public static int soundMaxPerTick = 16;
    public static int soundSpamCapPerSecond = 10;
    /**
     * Nanosecond form of the 2.0 ms default: 2.0 × 1,000,000 = 2,000,000.
     */
    public static long soundBudgetNanos = 2_000_000L;
    public static int soundProtectDistance = 8;
    /**
     * Square of the 8-block default: 8 × 8 = 64.
     */
    public static double soundProtectDistanceSq = 64.0;
    public static boolean sableTickReduction = true;
    public static int sableFullRateDistance = 32;
    public static int sableRenderDistance = 48;
    public static boolean sableSoundProjection = true;

    // Squared thresholds precomputed for the hot path
    public static double fullRateDistanceSq = 1024.0;
    /**
     * Square of the 64-block default: 64 × 64 = 4096; fullRateDistanceSq above is 32 × 32 = 1024.
     */
    public static double reducedRateDistanceSq = 4096.0;
    // Divisor masks (divisor - 1) when the divisor is a power of two, -1 otherwise
    public static int midDivisorMask = 1;
    /**
     * Default farDivisor 4 is a power of two, so the mask is 3; midDivisor 2 gives mask 1.
     */
    public static int farDivisorMask = 3;
    public static double beRenderDistanceSq = 4096.0;
    public static double otherBeRenderDistanceSq = 4096.0;
    /**
     * Both flags start false because both default render distances are 64, the value that means no
     * culling.
     */
    public static boolean beRenderCullingActive = false;
    public static boolean otherBeRenderCullingActive = false;
    /**
     * Square of the 48-block Sable render default: 48 × 48 = 2304.
     */
    public static double sableRenderDistanceSq = 2304.0;
    public static boolean sableRenderCullingActive = false;
    /**
     * Square of the 32-block Sable full-rate default: 32 × 32 = 1024.
     */
    public static double sableFullRateDistanceSq = 1024.0;

    /**
     * Receives every ModConfigEvent subtype on the mod bus. Only non-unloading events for this
     * exact spec refresh the caches.
     */
    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        // Skips unload events, so the cached fields keep their last applied values after the
        // config unloads.
        if (event instanceof ModConfigEvent.Unloading) {
            return;
        }
        // Reference comparison against SPEC, so events for any other config, including another
        // config of this same mod, leave the caches untouched.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        applyRuntimeValues();
    }

    /**
     * Recomputes every cached and derived field from the spec. Order matters in places:
     * fullRateDistance must be read before the reducedRateDistance clamp, and the divisors before
     * their masks.
     */
    private static void applyRuntimeValues() {
        distanceTickReduction = DISTANCE_TICK_REDUCTION.get();
        fullRateDistance = FULL_RATE_DISTANCE.get();
        // Clamps the reduced band up to the full-rate band: full 32 and reduced 16 gives 32,
        // leaving the middle band empty.
        reducedRateDistance = Math.max(REDUCED_RATE_DISTANCE.get(), fullRateDistance);
        midDivisor = MID_DIVISOR.get();
        farDivisor = FAR_DIVISOR.get();
        // The test (d & (d-1)) == 0 holds for powers of two. For d=4, 4 & 3 = 0 gives mask 3; for
        // d=6, 6 & 5 = 4 gives -1; for d=1 the mask is 0. With a valid mask, n & mask equals n % d
        // for non-negative n.
        midDivisorMask = (midDivisor & (midDivisor - 1)) == 0 ? midDivisor - 1 : -1;
        farDivisorMask = (farDivisor & (farDivisor - 1)) == 0 ? farDivisor - 1 : -1;
        beRenderDistance = BE_RENDER_DISTANCE.get();
        otherBeRenderDistance = OTHER_BE_RENDER_DISTANCE.get();
        behindCameraCulling = BEHIND_CAMERA_CULLING.get();
        soundDistanceCulling = SOUND_DISTANCE_CULLING.get();
        soundLocalCulling = SOUND_LOCAL_CULLING.get();
        soundCullDistance = SOUND_CULL_DISTANCE.get();
        soundSpamCap = SOUND_SPAM_CAP.get();
        soundMaxPerTick = SOUND_MAX_PER_TICK.get();
        soundSpamCapPerSecond = SOUND_SPAM_CAP_PER_SECOND.get();
        // The cast truncates toward zero: 2.0 ms becomes 2,000,000 ns, and 0.0 gives 0, the "off"
        // value.
        soundBudgetNanos = (long) (SOUND_BUDGET_MS.get() * 1_000_000.0);
        soundProtectDistance = SOUND_PROTECT_DISTANCE.get();
        // The multiply is done in double, matching the other squared thresholds; 8 gives 64.0.
        soundProtectDistanceSq = (double) soundProtectDistance * soundProtectDistance;
        CullingExclusions.setPatterns(CULLING_EXCLUSIONS.get());
        fullRateDistanceSq = (double) fullRateDistance * fullRateDistance;
        reducedRateDistanceSq = (double) reducedRateDistance * reducedRateDistance;
        beRenderDistanceSq = (double) beRenderDistance * beRenderDistance;
        otherBeRenderDistanceSq = (double) otherBeRenderDistance * otherBeRenderDistance;
        // Strictly below 64 enables culling. At the maximum of 64 the flag stays false, which lets
        // hot-path code check a boolean before comparing distances.
        beRenderCullingActive = beRenderDistance < 64;
        otherBeRenderCullingActive = otherBeRenderDistance < 64;
        sableTickReduction = SABLE_TICK_REDUCTION.get();
        sableFullRateDistance = SABLE_FULL_RATE_DISTANCE.get();
        sableRenderDistance = SABLE_RENDER_DISTANCE.get();
        sableSoundProjection = SABLE_SOUND_PROJECTION.get();
        sableRenderDistanceSq = (double) sableRenderDistance * sableRenderDistance;
        // Same rule as the other render flags: the default 48 turns Sable render culling on, and
        // 64 turns it off.
        sableRenderCullingActive = sableRenderDistance < 64;
        sableFullRateDistanceSq = (double) sableFullRateDistance * sableFullRateDistance;
    }

    /**
     * Keeps the current cached beRenderDistance, so the render radius stays unchanged when only
     * tick settings are passed.
     */
    public static void setValues(boolean enabled, int full, int reduced, int divisor) {
        setValues(enabled, full, reduced, divisor, beRenderDistance);
    }

    /**
     * The divisor argument goes to the far band only; midDivisor is left alone. The reduced
     * distance is clamped to at least full before being stored, so the saved file matches the
     * cached value.
     */
    public static void setValues(boolean enabled, int full, int reduced, int divisor, int renderDistance) {
        DISTANCE_TICK_REDUCTION.set(enabled);
        FULL_RATE_DISTANCE.set(full);
        REDUCED_RATE_DISTANCE.set(Math.max(reduced, full));
        FAR_DIVISOR.set(divisor);
        BE_RENDER_DISTANCE.set(renderDistance);
        // The caches are refreshed before the save attempt, so the new values take effect even if
        // writing the file fails silently.
        applyRuntimeValues();
        saveClientConfig();
    }

    /**
     * Writes only the mid-band divisor. applyRuntimeValues then recomputes midDivisorMask from it
     * before the file is saved.
     */
    public static void setMidDivisor(int divisor) {
        MID_DIVISOR.set(divisor);
        applyRuntimeValues();
        saveClientConfig();
    }

    /**
     * Same set, apply, save sequence as the other single-value setters.
     */
    public static void setSoundLocalCulling(boolean enabled) {
        SOUND_LOCAL_CULLING.set(enabled);
        applyRuntimeValues();
        saveClientConfig();
    }

    /**
     * The apply step also refreshes soundProtectDistanceSq, keeping the squared value in step with
     * the distance.
     */
    public static void setSoundProtectDistance(int distance) {
        SOUND_PROTECT_DISTANCE.set(distance);
        applyRuntimeValues();
        saveClientConfig();
    }

    /** Writes the whole sound-gate tuning in one call. */
    public static void setSoundGate(int cullDistance, double budgetMs, int protectDistance) {
        // The three values are written together and applied once, so soundCullDistance,
        // soundBudgetNanos and the protect distance change together.
        SOUND_CULL_DISTANCE.set(cullDistance);
        SOUND_BUDGET_MS.set(budgetMs);
        SOUND_PROTECT_DISTANCE.set(protectDistance);
        applyRuntimeValues();
        saveClientConfig();
    }

    /** Writes the Sable tuning in one call. */
    public static void setSableValues(boolean tickReduction, int fullRateDistance, int renderDistance, boolean soundProjection) {
        // All four Sable values are set before one apply, which refreshes both Sable squared
        // distances and sableRenderCullingActive.
        SABLE_TICK_REDUCTION.set(tickReduction);
        SABLE_FULL_RATE_DISTANCE.set(fullRateDistance);
        SABLE_RENDER_DISTANCE.set(renderDistance);
        SABLE_SOUND_PROJECTION.set(soundProjection);
        applyRuntimeValues();
        saveClientConfig();
    }

    /**
     * The apply step recomputes beRenderDistanceSq and beRenderCullingActive from the new radius.
     */
    public static void setRenderDistance(int renderDistance) {
        BE_RENDER_DISTANCE.set(renderDistance);
        applyRuntimeValues();
        saveClientConfig();
    }

    /**
     * The apply step recomputes otherBeRenderDistanceSq and otherBeRenderCullingActive from the
     * new radius.
     */
    public static void setOtherRenderDistance(int renderDistance) {
        OTHER_BE_RENDER_DISTANCE.set(renderDistance);
        applyRuntimeValues();
        saveClientConfig();
    }

    /**
     * Sets two independent booleans with one apply and one save.
     */
    public static void setCullingFlags(boolean behindCamera, boolean soundCulling) {
        BEHIND_CAMERA_CULLING.set(behindCamera);
        SOUND_DISTANCE_CULLING.set(soundCulling);
        applyRuntimeValues();
        saveClientConfig();
    }

    /**
     * Toggles only distance-based tick reduction; every other cached value is reapplied unchanged.
     */
    public static void setEnabled(boolean enabled) {
        DISTANCE_TICK_REDUCTION.set(enabled);
        applyRuntimeValues();
        saveClientConfig();
    }

    /**
     * Finds this mod's configs and saves the first one of type CLIENT if it is loaded. Any
     * exception is swallowed, so the setters never throw because of file I/O.
     */
    private static void saveClientConfig() {
        try {
            for (ModConfig mc : ModConfigs.getModConfigs("createtickcontroller")) {
                if (mc.getType() == ModConfig.Type.CLIENT) {
                    IConfigSpec.ILoadedConfig loaded = mc.getLoadedConfig();
                    if (loaded != null) {
                        loaded.save();
                    }
                    // Returns after the first CLIENT config even when it has no loaded config, so
                    // later entries are never examined.
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
