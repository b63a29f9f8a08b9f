// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.Button (SRG names), for building and running the addon outside the game.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** A widget that runs its OnPress when clicked. */
public class Button extends AbstractWidget {
    /** DEFAULT_NARRATION: narrates the button's own message. */
    protected static final CreateNarration f_252438_ = defaultMessage -> defaultMessage.get();

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message,
                     OnPress onPress, CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** onPress */
    public void m_5691_() {
        onPress.m_93750_(this);
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    /** A plain box with the message centred in it. */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_(), w = m_5711_(), h = m_93694_();
        graphics.m_280509_(x, y, x + w, y + h, m_198029_() && f_93623_ ? 0xFF707070 : 0xFF505050);
        graphics.m_280637_(x, y, w, h, 0xFF000000);
        graphics.m_280137_(Minecraft.m_91087_().f_91062_, m_6035_().getString(), x + w / 2, y + (h - 8) / 2,
                f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** Narration has nowhere to go outside the game. */
    @Override
    protected void m_168797_(NarrationElementOutput output) {}

    @FunctionalInterface
    public interface OnPress {
        /** onPress */
        void m_93750_(Button button);
    }

    @FunctionalInterface
    public interface CreateNarration {
        /** createNarrationMessage */
        MutableComponent m_253229_(Supplier<MutableComponent> defaultMessage);
    }
}
