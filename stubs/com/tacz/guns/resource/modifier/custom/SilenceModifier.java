// Stand-in for TACZ's com.tacz.guns.resource.modifier.custom.SilenceModifier, for building and running the addon outside the game.
package com.tacz.guns.resource.modifier.custom;

/** The silence modifier; its AttachmentCacheProperty entry is a Pair(sound distance, silenced). */
public final class SilenceModifier {
    public static final String ID = "silence";

    private SilenceModifier() {}
}
