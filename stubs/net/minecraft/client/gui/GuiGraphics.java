// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics (SRG names), for building and running the addon outside the game.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.imageio.ImageIO;

/** Paints GUI pixels onto an ARGB image, blending translucent colours over what is already there. */
public class GuiGraphics {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Glyphs of this monospaced font fit the 6 x 9 cell that Font measures. */
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
    /** Baseline offset from the top of the 9-pixel line. */
    private static final int BASELINE = 7;

    private final BufferedImage image;
    private final Graphics2D g;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    /** Host: a transparent canvas of the given GUI size. */
    public GuiGraphics(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setFont(GLYPHS);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /** Host */
    public BufferedImage image() {
        return image;
    }

    /** Host */
    public void writePng(Path path) throws IOException {
        ImageIO.write(image, "png", path.toFile());
    }

    /** fill: the rectangle between the two corners (x2/y2 exclusive), in either order. */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        int left = Math.min(x1, x2), top = Math.min(y1, y2);
        int w = Math.abs(x2 - x1), h = Math.abs(y2 - y1);
        if (w == 0 || h == 0) return;
        g.setColor(new Color(argb, true));
        g.fillRect(left, top, w, h);
    }

    /** renderOutline: a 1-pixel frame just inside the w x h box at (x, y). */
    public void m_280637_(int x, int y, int w, int h, int argb) {
        m_280509_(x, y, x + w, y + 1, argb);
        m_280509_(x, y + h - 1, x + w, y + h, argb);
        m_280509_(x, y + 1, x + 1, y + h - 1, argb);
        m_280509_(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** drawString: text with its top-left at (x, y); returns the x where the text ends. */
    public int m_280056_(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (text == null) return 0;
        // As in the game, a colour given without alpha is drawn opaque.
        if ((argb & 0xFC000000) == 0) argb |= 0xFF000000;
        if (shadow) {
            int rgb = argb & 0xFFFFFF;
            int dark = ((rgb >> 16 & 0xFF) / 4) << 16 | ((rgb >> 8 & 0xFF) / 4) << 8 | (rgb & 0xFF) / 4;
            drawGlyphs(text, x + 1, y + 1, (argb & 0xFF000000) | dark);
        }
        drawGlyphs(text, x, y, argb);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** drawCenteredString: shadowed text centred on centreX. */
    public void m_280137_(Font font, String text, int centreX, int y, int argb) {
        m_280056_(font, text, centreX - font.m_92895_(text) / 2, y, argb, true);
    }

    /** enableScissor: later drawing is clipped to the box (and to any box already in force). */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle box = new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        Rectangle outer = scissors.peek();
        if (outer != null) box = box.intersection(outer);
        if (box.isEmpty()) box = new Rectangle(box.x, box.y, 0, 0);
        scissors.push(box);
        g.setClip(box);
    }

    /** disableScissor: goes back to the clip in force before the last enableScissor. */
    public void m_280618_() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
        g.setClip(scissors.peek());
    }

    private void drawGlyphs(String text, int x, int y, int argb) {
        g.setColor(new Color(argb, true));
        int cx = x;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            g.drawString(new String(Character.toChars(text.codePointAt(i))), cx, y + BASELINE);
            cx += Font.CHAR_WIDTH;
        }
    }
}
