// Stand-in for Minecraft 1.21.1's ComponentContents: what a component itself says (literal text or a translation), before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The text this content renders to (translations resolved through Language). */
    String render();
}
