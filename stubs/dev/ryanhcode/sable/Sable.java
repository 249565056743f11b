// Stand-in for Sable's entry class (not Sable's code): holds the helper that other mods reach.
package dev.ryanhcode.sable;

public final class Sable {
    /** Null until Sable starts. */
    public static ActiveSableCompanion HELPER;

    private Sable() {}
}
