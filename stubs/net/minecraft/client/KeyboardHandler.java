// Stand-in for Minecraft 1.21.1's KeyboardHandler: holds the clipboard text.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() { return clipboard; }

    public void setClipboard(String text) { clipboard = text == null ? "" : text; }
}
