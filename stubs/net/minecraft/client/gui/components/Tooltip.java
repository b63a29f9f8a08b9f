// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.Tooltip (SRG names), for building and running the addon outside the game.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    /** create */
    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    /** Host: the text the tooltip shows. */
    public Component getMessage() {
        return message;
    }
}
