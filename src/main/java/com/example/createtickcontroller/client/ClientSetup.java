package com.example.createtickcontroller.client;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client-only setup, called from the entry class on the physical client only, since it refers to
 * client classes.
 */
public final class ClientSetup {
    private ClientSetup() {}

    /**
     * Must run on the physical client only; the factory builds the screen from this container and
     * the parent screen.
     */
    public static void register(ModContainer modContainer) {
        // The mod list's "Config" button opens NeoForge's generic screen over this mod's configs.
        modContainer.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
