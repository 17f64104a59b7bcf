/*
 * Names the PIN pad's keys and pairs each with a key code and a pixel rectangle for custom keypad
 * layouts.
 */
package com.pax.poslink.peripheries;

/**
 * The PIN pad's keys and their places, for a custom keypad layout.
 */
public class PedManager {
    /**
     * Thirteen keys: the ten digits, then enter, clear and cancel.
     */
    public enum KeyCode {
        KEYCODE_0, KEYCODE_1, KEYCODE_2, KEYCODE_3, KEYCODE_4,
        KEYCODE_5, KEYCODE_6, KEYCODE_7, KEYCODE_8, KEYCODE_9,
        KEYCODE_ENTER, KEYCODE_CLEAR, KEYCODE_CANCEL
    }

    /**
     * A key and its rectangle on the screen, in pixels.
     */
    public static class PedKeyInfo {
        private final KeyCode keyCode;
        private final int offsetX;
        private final int offsetY;
        private final int width;
        private final int height;

        /**
         * Values are stored as given, with no check on sign, range or a null key code, so the
         * caller must supply sensible pixels.
         */
        public PedKeyInfo(KeyCode keyCode, int offsetX, int offsetY, int width, int height) {
            this.keyCode = keyCode;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.width = width;
            this.height = height;
        }

        public KeyCode getKeyCode() {
            return keyCode;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
