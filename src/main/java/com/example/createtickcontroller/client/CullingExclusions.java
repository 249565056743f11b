/*
 * Decides whether a block entity class is exempt from client tick reduction by matching its name
 * against a set of patterns. The set always includes the built-in prefixes, and setPatterns can
 * extend it from config. Match results are cached per class, and the cache is cleared whenever the
 * set is replaced.
 */
package com.example.createtickcontroller.client;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CullingExclusions {
    // Built-in class-name prefixes that are always excluded from tick reduction.
    private static final String CONTRAPTIONS = "com.simibubi.create.content.contraptions";
    private static final String TRACKS_WHEELS  = "dev.qwxon.tracks";
    private static final String OFFROAD_WHEELS = "dev.ryanhcode.offroad";
    private static final String TORSION_SPRINGS = "dev.simulated_team.simulated.content.blocks.torsion_spring";
    private static final String THRUSTERS          = "dev.propulsionteam.propulsionsimulated.content.thruster";
    private static final String THRUSTERS_UPSTREAM = "com.deltasf.createpropulsion.thruster";
    private static final String PROPELLERS         = "dev.eriksonn.aeronautics.content.blocks.propeller";

    // Active patterns: the built-ins plus any configured entries. A class matches
    // when its name starts with a pattern or its simple name equals one.
    private static volatile Set<String> patterns = Set.of(
            CONTRAPTIONS, TRACKS_WHEELS, OFFROAD_WHEELS, TORSION_SPRINGS,
            THRUSTERS, THRUSTERS_UPSTREAM, PROPELLERS);

    /**
     * Builds a fresh set rather than editing the published one, assigns it through the volatile
     * field, and then clears the cache so results computed under the old patterns are not reused.
     */
    public static void setPatterns(List<? extends String> entries) {
        Set<String> set = new HashSet<>();
        set.add(CONTRAPTIONS);
        set.add(TRACKS_WHEELS);
        set.add(OFFROAD_WHEELS);
        set.add(TORSION_SPRINGS);
        set.add(THRUSTERS);
        set.add(THRUSTERS_UPSTREAM);
        set.add(PROPELLERS);
        for (String e : entries) {
            // Null and blank entries are dropped and surrounding spaces are trimmed, so "
            // FooBlockEntity " is stored as "FooBlockEntity". Duplicates collapse in the set.
            if (e != null && !e.isBlank()) set.add(e.trim());
        }
        patterns = set;
        cache.clear();
    }

    // Per-class match results, cleared whenever the patterns change.
    private static final Map<Class<?>, Boolean> cache = new ConcurrentHashMap<>();

    public static boolean isExcluded(Class<?> clazz) {
        if (patterns.isEmpty()) return false;
        Boolean cached = cache.get(clazz);
        if (cached != null) return cached;
        boolean excluded = false;
        String name = clazz.getName();
        String simple = clazz.getSimpleName();
        for (String p : patterns) {
            // For example, the contraptions prefix matches every class whose name begins with that
            // package path, while the entry "FooBlockEntity" matches a class of that simple name
            // in any package.
            if (name.startsWith(p) || simple.equals(p)) { excluded = true; break; }
        }
        cache.put(clazz, excluded);
        return excluded;
    }
}
