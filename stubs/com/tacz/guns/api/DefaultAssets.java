// Stand-in for TACZ's com.tacz.guns.api.DefaultAssets, for building and running the addon outside the game.
package com.tacz.guns.api;

import net.minecraft.resources.ResourceLocation;

public final class DefaultAssets {
    /** Id of "no gun". */
    public static final ResourceLocation EMPTY_GUN_ID = new ResourceLocation("tacz", "empty");
    /** Id of "no attachment" in a slot. */
    public static final ResourceLocation EMPTY_ATTACHMENT_ID = new ResourceLocation("tacz", "empty");

    private DefaultAssets() {}

    public static boolean isEmptyAttachmentId(ResourceLocation id) {
        return EMPTY_ATTACHMENT_ID.equals(id);
    }
}
