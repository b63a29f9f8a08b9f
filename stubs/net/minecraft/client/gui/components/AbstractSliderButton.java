// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.AbstractSliderButton (SRG names), for building and running the addon outside the game.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A widget holding a value from 0 to 1, set by clicking or dragging across its width. */
public abstract class AbstractSliderButton extends AbstractWidget {
    /** value (0..1) */
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    /** updateMessage */
    protected abstract void m_5695_();

    /** applyValue */
    protected abstract void m_5697_();

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        double value = Math.max(0.0, Math.min(1.0, (mouseX - m_252754_()) / m_5711_()));
        if (value != f_93577_) {
            f_93577_ = value;
            m_5697_();
        }
        m_5695_();
    }

    /** Narration has nowhere to go outside the game. */
    @Override
    protected void m_168797_(NarrationElementOutput output) {}
}
