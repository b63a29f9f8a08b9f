// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font (SRG names), for building and running the addon outside the game.
package net.minecraft.client.gui;

/** A fixed-pitch font: every character takes a 6 x 9 pixel cell, as GuiGraphics draws it. */
public class Font {
    /** Host: pixels per character. */
    public static final int CHAR_WIDTH = 6;
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width: the pixel width of text. */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }
}
