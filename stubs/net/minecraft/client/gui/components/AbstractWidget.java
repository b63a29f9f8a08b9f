// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.AbstractWidget (SRG names), for building and running the addon outside the game.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A rectangular GUI element that draws itself and takes left clicks. */
public abstract class AbstractWidget {
    /** active: takes input. */
    public boolean f_93623_ = true;
    /** visible: is drawn and takes input. */
    public boolean f_93624_ = true;

    private int x;
    private int y;
    private final int width;
    private final int height;
    private Component message;
    private Tooltip tooltip;
    private boolean hovered;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** getX */
    public int m_252754_() { return x; }
    /** getY */
    public int m_252907_() { return y; }
    /** getWidth */
    public int m_5711_() { return width; }
    /** getHeight */
    public int m_93694_() { return height; }
    /** setY */
    public void m_253211_(int y) { this.y = y; }

    /** getMessage */
    public Component m_6035_() { return message; }
    /** setMessage */
    public void m_93666_(Component message) { this.message = message; }

    /** setTooltip (null for none) */
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }
    /** Host: the tooltip set on this widget, or null. */
    public Tooltip getTooltip() { return tooltip; }

    /** isHoveredOrFocused: whether the mouse was over the widget at the last render. */
    public boolean m_198029_() { return hovered; }

    /** render: if visible, notes whether the mouse is over it and draws it. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        hovered = inside(mouseX, mouseY);
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** isActive */
    public boolean m_142518_() { return f_93624_ && f_93623_; }

    /** mouseClicked: a left click over an active, visible widget is handled by onClick. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !m_5953_(mouseX, mouseY)) return false;
        m_5716_(mouseX, mouseY);
        return true;
    }

    /** mouseDragged: a left-button drag is handled by onDrag. */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0) return false;
        m_7212_(mouseX, mouseY, dragX, dragY);
        return true;
    }

    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {}

    /** onDrag */
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {}

    /** isMouseOver */
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && inside(mouseX, mouseY);
    }

    /** updateWidgetNarration */
    protected abstract void m_168797_(NarrationElementOutput output);

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
