package lanteren.tacz_x_guns_lights_addon.client;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Shared visual language for the addon UI screens: flat styling, the
 * segmented ON/OFF toggle and themed slider lines.
 */
final class UiStyle {

    private UiStyle() {}

    /** Accent colour. */
    static final int ACCENT = 0xFFE9C44C;          // #E9C44C
    static final int ACCENT_DIM = 0xFF9E8535;      // muted accent
    /** Value text. */
    static final int TEXT = 0xFFFFFFFF;            // #FFFFFF
    static final int TEXT_DIM = 0xFFB4B4B4;        // #B4B4B4 — dim value text
    static final int TEXT_DISABLED = 0xFF6A6A6A;   // #6A6A6A
    /** Toggle ON / positive state. */
    static final int GREEN = 0xFF4CAF50;           // #4CAF50
    static final int RED = 0xFFC0392B;             // #C0392B — toggle OFF

    /** Panel tinting/borders and row hovers. */
    static final int PANEL_TINT = 0x38000000;
    static final int PANEL_LINE = 0x40FFFFFF;
    static final int ROW_HOVER = 0x28FFFFFF;

    /** Recessed box. */
    static final int BOX = 0x90000000;
    static final int BOX_HOVER = 0xB0101010;
    static final int BOX_LINE = 0x60FFFFFF;

    /** Slider track — the "empty" side; the knob stays bright white. */
    static final int TRACK_EMPTY = 0xFF5A5A5A;     // #5A5A5A
    static final int KNOB = 0xFFFFFFFF;            // knob — same #FFFFFF as value text

    static final int PAD = 6;
    static final int SEG_W = 34;       // one segment of the ON/OFF toggle
    static final int SEG_H = 16;       // segmented toggle height
    /** Fraction of the row width left for the label; the rest holds the slider. */
    static final double SLIDER_LABEL_FRACTION = 0.48;
    static final int SLIDER_VALUE_W = 44;          // value readout column width

    static String caps(Component c) {
        return c.getString().toUpperCase(Locale.ROOT);
    }

    /** Active text is white; inactive text is grey. */
    static int textColor(boolean active) {
        return active ? TEXT : TEXT_DISABLED;
    }

    /** Small-caps label, vertically centered in the row, left-aligned. */
    static void labelLeft(GuiGraphics g, Font font, Component label, int x, int y, int h, boolean active) {
        // (h - 9) / 2 centres a 9-pixel line, and the +1 shifts it down one pixel. For h = 20 the
        // text starts at y + 6.
        g.m_280056_(font, caps(label), x + PAD, y + (h - 9) / 2 + 1, textColor(active), false);
    }

    /** Right-aligned value readout, vertically centered — used for slider values. */
    static void valueRight(GuiGraphics g, Font font, String text, int x, int w, int y, int h, boolean active) {
        int tw = font.m_92895_(text);
        // The text ends PAD pixels before the right edge. With x = 0, w = 200 and a 20-pixel-wide
        // string it starts at 174.
        g.m_280056_(font, text, x + w - PAD - tw, y + (h - 9) / 2 + 1, active ? ACCENT : TEXT_DISABLED, false);
    }

    static void centered(GuiGraphics g, Font font, String text, int x, int w, int y, int h, int color) {
        int tw = font.m_92895_(text);
        // Integer division leaves any odd spare pixel on the right.
        g.m_280056_(font, text, x + (w - tw) / 2, y + (h - 9) / 2 + 1, color, false);
    }

    static void panel(GuiGraphics g, int x1, int y1, int x2, int y2) {
        g.m_280509_(x1, y1, x2, y2, PANEL_TINT);
        // The outline call takes width and height, unlike the fill above, which takes the opposite
        // corner.
        g.m_280637_(x1, y1, x2 - x1, y2 - y1, PANEL_LINE);
    }

    static void divider(GuiGraphics g, int x1, int x2, int y) {
        g.m_280509_(x1, y, x2, y + 1, PANEL_LINE);
    }

    /** Left-aligned small-caps section label with an underline accent. */
    static void sectionHeader(GuiGraphics g, Font font, Component title, int x, int y, int w, int h) {
        g.m_280056_(font, caps(title), x + PAD, y + 2, ACCENT, false);
        // The underline occupies the last pixel row of the header height.
        g.m_280509_(x, y + h - 1, x + w, y + h, ACCENT);
    }

    static void rowHover(GuiGraphics g, int x, int y, int w, int h, boolean hovered, boolean active) {
        // Disabled rows never show a hover highlight.
        if (!hovered || !active) return;
        g.m_280509_(x, y, x + w, y + h, ROW_HOVER);
        // The accent bar is 2 pixels wide and inset 2 pixels from the top and bottom.
        g.m_280509_(x, y + 2, x + 2, y + h - 2, ACCENT);
    }

    /** One flat button style: recessed fill + border, brighter on hover. */
    static void box(GuiGraphics g, Font font, String text, int x, int y, int w, int h,
                    boolean hovered, boolean active, boolean accentText) {
        g.m_280509_(x, y, x + w, y + h, (hovered && active) ? BOX_HOVER : BOX);
        g.m_280637_(x, y, w, h, BOX_LINE);
        // Order matters here: the disabled grey wins, then the accent, then the hover brightening.
        int color = !active ? TEXT_DISABLED : accentText ? ACCENT : (hovered ? TEXT : TEXT_DIM);
        centered(g, font, text, x, w, y, h, color);
    }

    /**
     * Flat segmented ON/OFF toggle ending at {@code rightX}, vertically
     * centered in the row. The two segments share one outline; the selected side is
     * solid (green = ON, red = OFF), the other side keeps the box fill.
     */
    static void segmentedToggle(GuiGraphics g, Font font, int rightX, int y, int h,
                                boolean on, boolean active, String offText, String onText) {
        int segY = y + (h - SEG_H) / 2;
        // Laid out right to left. With rightX = 300, ON spans 266..300 and OFF spans 232..266, 68
        // pixels in total.
        int onX = rightX - SEG_W;
        int offX = onX - SEG_W;

        // When active, exactly one segment is solid. When inactive, both keep the box fill, so the
        // state is not shown by colour.
        int offFill = !active ? BOX : on ? BOX : RED;
        int onFill = !active ? BOX : on ? GREEN : BOX;
        g.m_280509_(offX, segY, offX + SEG_W, segY + SEG_H, offFill);
        g.m_280509_(onX, segY, onX + SEG_W, segY + SEG_H, onFill);
        g.m_280637_(offX, segY, SEG_W * 2, SEG_H, BOX_LINE);
        // This 1-pixel line splits the shared outline into two segments.
        g.m_280509_(onX, segY, onX + 1, segY + SEG_H, BOX_LINE);

        int offColor = !active ? TEXT_DISABLED : on ? TEXT_DIM : TEXT;
        int onColor = !active ? TEXT_DISABLED : on ? TEXT : TEXT_DIM;
        centered(g, font, offText, offX, SEG_W, segY, SEG_H, offColor);
        centered(g, font, onText, onX, SEG_W, segY, SEG_H, onColor);
    }

    /**
     * Flat slider: a thin track with a knob, placed between the label area on
     * the left and the value readout column on the right. Returns the track's left x.
     */
    static int sliderLine(GuiGraphics g, int x, int y, int w, int h, double fraction, boolean active) {
        // With x = 0 and w = 200: trackX1 = 96 and trackX2 = 200 - 6 - 44 = 150, so trackW = 54.
        int trackX1 = x + (int) (w * SLIDER_LABEL_FRACTION);
        int trackX2 = x + w - PAD - SLIDER_VALUE_W;
        // The 10-pixel minimum keeps narrow rows drawable, but the track can then run into the
        // value column.
        int trackW = Math.max(10, trackX2 - trackX1);

        int cy = y + h / 2;
        // The fraction is clamped, so out-of-range values pin the knob to an end.
        double f = Math.max(0.0, Math.min(1.0, fraction));
        // The knob is 3 pixels wide, so trackW - 3 keeps it inside the track. For f = 1 and trackW
        // = 54 the knob sits at trackX1 + 51.
        int knobX = trackX1 + (int) Math.round((trackW - 3) * f);
        // Left of the knob: accent-colored. Right: neutral gray.
        g.m_280509_(trackX1, cy - 1, knobX, cy + 1,
                active ? ACCENT : TEXT_DISABLED);
        // The empty side is drawn 1 pixel thick, against 2 pixels for the filled side.
        g.m_280509_(knobX, cy, trackX1 + trackW, cy + 1,
                active ? TRACK_EMPTY : TEXT_DISABLED);
        int knobH = 12;
        g.m_280509_(knobX, cy - knobH / 2, knobX + 3, cy + knobH / 2,
                active ? KNOB : TEXT_DISABLED);
        return trackX1;
    }
}
