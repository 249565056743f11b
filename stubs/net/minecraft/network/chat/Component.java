// Stand-in for Minecraft's Component (not the game's class): a literal text or a translation key
// with its arguments. getString() shows the key and arguments; nothing here loads language files.
package net.minecraft.network.chat;

import java.util.Arrays;

public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }

    static Component translatable(String key, Object... args) {
        return new Translatable(key, args);
    }

    record Translatable(String key, Object[] args) implements Component {
        @Override
        public String getString() {
            return args.length == 0 ? key : key + Arrays.toString(args);
        }
    }
}
