// Stand-in for TACZ's com.tacz.guns.api.item.attachment.AttachmentType, for building and running the addon outside the game.
package com.tacz.guns.api.item.attachment;

/** The attachment slots of a gun (NONE: not a slot). */
public enum AttachmentType {
    SCOPE, MUZZLE, STOCK, GRIP, LASER, EXTENDED_MAG, NONE
}
