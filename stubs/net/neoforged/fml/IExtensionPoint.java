// Stand-in for FML's IExtensionPoint (not FML's code): marker for objects a mod hands to the loader.
package net.neoforged.fml;

public interface IExtensionPoint {
}
