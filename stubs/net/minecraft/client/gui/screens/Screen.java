// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen (SRG names), for building and running the addon outside the game.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** A full-window GUI made of widgets; laid out by init when shown. */
public abstract class Screen {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;

    private final List<AbstractWidget> renderables = new ArrayList<>();
    private final List<AbstractWidget> children = new ArrayList<>();
    /** The widget that took the last left click, which receives drags until the button is released. */
    private AbstractWidget dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** init(minecraft, width, height): lays the screen out for that size. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
    }

    /** init(): adds the widgets. */
    protected void m_7856_() {}

    /** rebuildWidgets */
    protected void m_232761_() {
        renderables.clear();
        children.clear();
        dragging = null;
        m_7856_();
    }

    /** addRenderableWidget: drawn and clickable. */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** addRenderableOnly: drawn, never clicked. */
    protected <T extends AbstractWidget> T m_169394_(T widget) {
        renderables.add(widget);
        return widget;
    }

    /** render: draws the widgets in the order they were added. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : renderables) {
            widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground: darkens the whole screen, a little more towards the bottom. */
    public void m_280273_(GuiGraphics graphics) {
        int top = 0xC0, bottom = 0xD0;
        for (int y = 0; y < f_96544_; y++) {
            int alpha = top + (bottom - top) * y / Math.max(1, f_96544_ - 1);
            graphics.m_280509_(0, y, f_96543_, y + 1, alpha << 24 | 0x101010);
        }
    }

    /** mouseClicked: the first widget that handles the click wins. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A copy, as a click may rebuild the widgets.
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.m_6375_(mouseX, mouseY, button)) {
                if (button == 0 && children.contains(widget)) dragging = widget;
                return true;
            }
        }
        return false;
    }

    /** mouseDragged: a left-button drag goes to the widget that took the click. */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return button == 0 && dragging != null && dragging.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /** mouseReleased: releasing the left button ends a drag. */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        boolean ended = button == 0 && dragging != null;
        if (button == 0) dragging = null;
        return ended;
    }

    /** mouseScrolled */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** onClose: leaves this screen. */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }
}
