// Stand-in for Minecraft's ResourceLocation (not the game's class): a namespace and a path.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    /**
     * Characters are not checked here; the game throws on an invalid namespace or path.
     */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    @Override
    public String toString() { return namespace + ":" + path; }
}
