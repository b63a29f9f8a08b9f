// Stand-in for TACZ's com.tacz.guns.item.ModernKineticGunItem, for building and running the addon outside the game.
package com.tacz.guns.item;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** TACZ's gun item: the gun id is the tag's "GunId", each attachment "Attachment" + slot name. */
public class ModernKineticGunItem extends Item implements IGun {
    private static final String GUN_ID = "GunId";
    private static final String ATTACHMENT = "Attachment";

    @Override
    public ResourceLocation getGunId(ItemStack gun) {
        return idAt(gun, GUN_ID, DefaultAssets.EMPTY_GUN_ID);
    }

    @Override
    public ResourceLocation getAttachmentId(ItemStack gun, AttachmentType type) {
        if (type == AttachmentType.NONE) return DefaultAssets.EMPTY_ATTACHMENT_ID;
        return idAt(gun, ATTACHMENT + type.name(), DefaultAssets.EMPTY_ATTACHMENT_ID);
    }

    /** Host: makes the stack that gun. */
    public void setGunId(ItemStack gun, ResourceLocation gunId) {
        gun.m_41784_().m_128359_(GUN_ID, gunId.toString());
    }

    /** Host: puts an attachment in a slot; {@code DefaultAssets.EMPTY_ATTACHMENT_ID} empties it. */
    public void installAttachment(ItemStack gun, AttachmentType type, ResourceLocation attachmentId) {
        if (type == AttachmentType.NONE) throw new IllegalArgumentException("NONE is not a slot");
        gun.m_41784_().m_128359_(ATTACHMENT + type.name(), attachmentId.toString());
    }

    private static ResourceLocation idAt(ItemStack gun, String key, ResourceLocation empty) {
        CompoundTag tag = gun.m_41783_();
        if (tag == null || !tag.m_128441_(key)) return empty;
        String id = tag.m_128461_(key);
        return id.isEmpty() ? empty : new ResourceLocation(id);
    }
}
