// Stand-in for Sodium's config API (not Sodium's code): only what this mod calls, plus the options screen's load and apply steps.
package net.caffeinemc.mods.sodium.api.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConfigEntryPointForge {
    /** The mod id. */
    String value();
}
