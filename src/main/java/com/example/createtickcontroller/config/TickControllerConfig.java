package com.example.createtickcontroller.config;

import com.example.createtickcontroller.TickControllerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * SERVER config: the server-side optimizations, tick divisors, dynamic tick control and the admin web
 * server. Registered on the MOD bus because ModConfigEvent fires there and not on the game bus.
 */
@EventBusSubscriber(modid = "createtickcontroller", bus = EventBusSubscriber.Bus.MOD)
public class TickControllerConfig {
    /**
     * All values are defined on one builder, and SPEC is built only after the last pop(), so new
     * entries must be added before that point.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Each spec value has a plain static copy below, refreshed in applyRuntimeValues(); a new
     * value needs both.
     */
    private static final ModConfigSpec.BooleanValue CHUTE_BACKOFF;
    private static final ModConfigSpec.IntValue CHUTE_BACKOFF_MAX_TICKS;
    private static final ModConfigSpec.BooleanValue COASTER_SCAN_CACHE;
    private static final ModConfigSpec.IntValue COASTER_SCAN_CACHE_TICKS;
    private static final ModConfigSpec.BooleanValue SABLE_BORDER_FAST_PATH;
    private static final ModConfigSpec.BooleanValue KINETIC_STRESS_COALESCING;
    private static final ModConfigSpec.BooleanValue DIESEL_OIL_CACHE;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> TICK_DIVISORS;
    private static final ModConfigSpec.BooleanValue DYNAMIC_TICK_CONTROL;
    private static final ModConfigSpec.DoubleValue DYNAMIC_TARGET_MSPT;
    private static final ModConfigSpec.IntValue DYNAMIC_MAX_DIVISOR;
    private static final ModConfigSpec.BooleanValue WEB_ENABLED;
    private static final ModConfigSpec.ConfigValue<String> WEB_BIND_ADDRESS;
    private static final ModConfigSpec.IntValue WEB_PORT;
    public static final ModConfigSpec SPEC;

    static {
        // Each push() opens a section that the next pop() closes; they must pair up before
        // build().
        BUILDER.comment("Server-side optimizations for Create and its add-ons").push("optimizations");

        CHUTE_BACKOFF = BUILDER
            .comment(
                "Empty chutes that find nothing above them wait before trying again,",
                "doubling the wait after each failed pull. An item arriving wakes",
                "the chute at once.")
            .define("chuteBackoff", true);

        // 1 to 200 ticks, 20 by default; a chute's doubling wait stops growing at this value.
        CHUTE_BACKOFF_MAX_TICKS = BUILDER
            .comment("Longest wait, in ticks, between pulls of an empty chute.")
            .defineInRange("chuteBackoffMaxTicks", 20, 1, 200);

        COASTER_SCAN_CACHE = BUILDER
            .comment("Share roller coaster bearing scans between carts for a few ticks.")
            .define("coasterScanCache", true);

        // 1 to 200 ticks, 20 by default.
        COASTER_SCAN_CACHE_TICKS = BUILDER
            .comment("How many server ticks a cached coaster scan is served.")
            .defineInRange("coasterScanCacheTicks", 20, 1, 200);

        SABLE_BORDER_FAST_PATH = BUILDER
            .comment(
                "Skip Sable's world border handling on levels whose sub-level plot",
                "region lies well inside the vanilla border. No effect without Sable.")
            .define("sableBorderFastPath", true);

        KINETIC_STRESS_COALESCING = BUILDER
            .comment(
                "Recompute the stress of a kinetic network once at the end of the",
                "tick, however often its members changed during the tick.")
            .define("kineticStressCoalescing", true);

        DIESEL_OIL_CACHE = BUILDER
            .comment("Cache Create Diesel Generators' base oil amount of each chunk.")
            .define("dieselOilCache", true);

        BUILDER.pop().comment("Tick rates of Create block entities").push("ticks");

        // An empty list is accepted, and every element must be a String, or the validator rejects
        // it; malformed entries are skipped when applied.
        TICK_DIVISORS = BUILDER
            .comment(
                "Per-class tick divisors: SimpleClassName=N makes every block",
                "entity of that class tick once every N game ticks (N >= 2).",
                "Example: [\"MechanicalMixerBlockEntity=2\"]. Set them in game with",
                "/tickcontroller divisor <blockEntity> <n>.")
            .defineListAllowEmpty("tickDivisors", List.of(), () -> "", (Object o) -> o instanceof String);

        // Off by default; while off, DynamicTickController holds the dynamic divisor at 1.
        DYNAMIC_TICK_CONTROL = BUILDER
            .comment(
                "Raise a divisor for every Create block entity while the server is",
                "slower than dynamicTargetMspt, and lower it again once it recovers.")
            .define("dynamicTickControl", false);

        // 1 to 1000 ms; the divisor falls again only below three quarters of this, 33.75 ms at the
        // default 45.
        DYNAMIC_TARGET_MSPT = BUILDER
            .comment("Average tick time, in milliseconds, above which the dynamic divisor rises.")
            .defineInRange("dynamicTargetMspt", 45.0, 1.0, 1000.0);

        // 1 to 64; a cap of 1 keeps the dynamic divisor from ever rising.
        DYNAMIC_MAX_DIVISOR = BUILDER
            .comment("Highest dynamic divisor.")
            .defineInRange("dynamicMaxDivisor", 4, 1, 64);

        BUILDER.pop().comment("Admin web server").push("web");

        WEB_ENABLED = BUILDER
            .comment("Serve the latest world snapshot as JSON over HTTP.")
            .define("webEnabled", false);

        WEB_BIND_ADDRESS = BUILDER
            .comment("Address the web server listens on; keep it on loopback unless it is firewalled.")
            .define("webBindAddress", "127.0.0.1");

        // 0 lies outside the range, so the port is always a fixed one.
        WEB_PORT = BUILDER
            .comment("Port the web server listens on.")
            .defineInRange("webPort", 8765, 1, 65535);

        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    // Cached runtime values. The defaults match the spec defaults, so code that runs before the
    // first load event sees the same behaviour as a fresh config.
    public static boolean chuteBackoff = true;
    public static int chuteBackoffMaxTicks = 20;
    public static boolean coasterScanCache = true;
    public static int coasterScanCacheTicks = 20;
    public static boolean sableBorderFastPath = true;
    public static boolean kineticStressCoalescing = true;
    public static boolean dieselOilCache = true;
    public static boolean dynamicTickControl = false;
    public static double dynamicTargetMspt = 45.0;
    public static int dynamicMaxDivisor = 4;
    public static boolean webEnabled = false;
    public static String webBindAddress = "127.0.0.1";
    public static int webPort = 8765;

    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        // Unloading also arrives here, and the config values may not be readable by then, so the
        // cached fields keep their last values.
        if (event instanceof ModConfigEvent.Unloading) {
            return;
        }
        // ModConfigEvent is fired for every config of this mod, so only events for this spec
        // refresh the cache.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // Loading and reloading events for this spec reach here.
        applyRuntimeValues();
    }

    /** Copies every spec value into plain static fields and hands the divisors to the manager. */
    private static void applyRuntimeValues() {
        chuteBackoff = CHUTE_BACKOFF.get();
        chuteBackoffMaxTicks = CHUTE_BACKOFF_MAX_TICKS.get();
        coasterScanCache = COASTER_SCAN_CACHE.get();
        coasterScanCacheTicks = COASTER_SCAN_CACHE_TICKS.get();
        sableBorderFastPath = SABLE_BORDER_FAST_PATH.get();
        kineticStressCoalescing = KINETIC_STRESS_COALESCING.get();
        dieselOilCache = DIESEL_OIL_CACHE.get();
        dynamicTickControl = DYNAMIC_TICK_CONTROL.get();
        dynamicTargetMspt = DYNAMIC_TARGET_MSPT.get();
        dynamicMaxDivisor = DYNAMIC_MAX_DIVISOR.get();
        webEnabled = WEB_ENABLED.get();
        webBindAddress = WEB_BIND_ADDRESS.get();
        webPort = WEB_PORT.get();
        // Divisors go last; the manager marks them for sync only when the parsed map differs from
        // the current one.
        TickControllerManager.setClassDivisors(parseDivisors(TICK_DIVISORS.get()));
    }

    /**
     * Reads SimpleClassName=N entries; an entry without '=', with a blank name, a non-number or an
     * N below 2 is skipped, and a later entry for the same class wins.
     */
    private static Map<String, Integer> parseDivisors(List<? extends String> entries) {
        Map<String, Integer> divisors = new HashMap<>();
        for (String entry : entries) {
            // Limit 2 splits at the first '=' only: "A=2=3" leaves "2=3", which fails to parse and
            // is skipped.
            String[] parts = entry.split("=", 2);
            if (parts.length != 2 || parts[0].isBlank()) continue;
            try {
                // Both sides are trimmed, so " MechanicalMixerBlockEntity = 3 " counts. No upper
                // limit applies here; only the command caps N at 64.
                int divisor = Integer.parseInt(parts[1].trim());
                // 1, 0 and negative values are dropped.
                if (divisor >= 2) divisors.put(parts[0].trim(), divisor);
            } catch (NumberFormatException ignored) {
            }
        }
        return divisors;
    }

    /**
     * Sets one class's divisor, replacing any entry for it; 1 removes the entry. The caller saves
     * the config with CreateTickController.saveServerConfig().
     */
    public static void setTickDivisor(String blockEntity, int divisor) {
        List<String> entries = new ArrayList<>();
        for (String entry : TICK_DIVISORS.get()) {
            // Stored names are trimmed before the comparison, the given name is not; every entry
            // for the class goes, malformed ones included.
            if (!entry.split("=", 2)[0].trim().equals(blockEntity)) entries.add(entry);
        }
        // Divisor 1 writes no entry, so the class falls back to ticking every game tick.
        if (divisor > 1) entries.add(blockEntity + "=" + divisor);
        TICK_DIVISORS.set(entries);
        // Applies at once, so the new divisor counts and is marked for sync before the file is
        // saved.
        applyRuntimeValues();
    }
}
