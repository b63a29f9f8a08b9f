// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component (SRG names), for building and running the addon outside the game.
package net.minecraft.network.chat;

/** A piece of chat text: its own content followed by appended siblings. */
public interface Component {

    /** The whole chain as plain text, with translation keys looked up in the current Language. */
    String getString();

    /** translatable: renders as the key's translation, or as the key itself when there is none. */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, true);
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, false);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return new MutableComponent("", false);
    }
}
