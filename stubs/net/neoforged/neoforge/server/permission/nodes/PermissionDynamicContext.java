// Stand-in for NeoForge's PermissionDynamicContext (not NeoForge's code): extra context a check may carry.
package net.neoforged.neoforge.server.permission.nodes;

public record PermissionDynamicContext<T>(String name, T value) {
}
