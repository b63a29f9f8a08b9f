// Stand-in for TACZ's com.tacz.guns.resource.pojo.data.attachment.AttachmentData, for building and running the addon outside the game.
package com.tacz.guns.resource.pojo.data.attachment;

/**
 * An attachment's data-pack data, reduced to its silence modifier: what it adds to the gun's
 * sound distance and whether it gives the shot the silenced sound.
 */
public record AttachmentData(int soundDistanceAddend, boolean useSilenceSound) {
}
