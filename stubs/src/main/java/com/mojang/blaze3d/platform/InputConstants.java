// Stand-in for Blaze3D's InputConstants: keys by type and GLFW code; no native input is read.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM("key.keyboard."),
        SCANCODE("scancode."),
        MOUSE("key.mouse.");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /**
         * Names come only from type and code: KEYSYM 65 gives key.keyboard.a, but 340 gives
         * key.keyboard.340 and mouse 0 key.mouse.0, unlike Minecraft's key.keyboard.left.shift and
         * key.mouse.left.
         */
        public String getName() {
            boolean printable = type == Type.KEYSYM && value > 32 && value < 97;
            return type.prefix + (printable ? String.valueOf((char) Character.toLowerCase(value)) : value);
        }

        /** Printable keys show their character; others their translation key. */
        public Component getDisplayName() {
            return type == Type.KEYSYM && value > 32 && value < 97
                    ? Component.literal(String.valueOf((char) value)) : Component.translatable(getName());
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
