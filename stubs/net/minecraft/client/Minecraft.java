// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft (SRG names), for building and running the addon outside the game.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** level: the world the client is in, null outside a world (the host sets it). */
    public ClientLevel f_91073_;
    /** font */
    public final Font f_91062_ = new Font();
    /** screen: the screen being shown, or null. */
    public Screen f_91080_;

    /** Host: the GUI-scaled window size that screens are laid out in. */
    public int windowWidth = 427;
    public int windowHeight = 240;

    private Minecraft() {}

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** setScreen: shows screen (or none), laying it out for the current window size. */
    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, windowWidth, windowHeight);
        }
    }
}
