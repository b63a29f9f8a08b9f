// Stand-in for TACZ's com.tacz.guns.api.item.IGun, for building and running the addon outside the game.
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A gun item; what gun a stack is and what it carries live in the stack's tag. */
public interface IGun {
    /** The stack's gun id ({@code DefaultAssets.EMPTY_GUN_ID} when it has none). */
    ResourceLocation getGunId(ItemStack gun);

    /** The attachment in that slot ({@code DefaultAssets.EMPTY_ATTACHMENT_ID} when empty). */
    ResourceLocation getAttachmentId(ItemStack gun, AttachmentType type);
}
