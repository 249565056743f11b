// Stand-in for FML's ModFileInfo (not NeoForge's code): one loaded mod file.
package net.neoforged.fml.loading.moddiscovery;

public record ModFileInfo(String modId) {
}
