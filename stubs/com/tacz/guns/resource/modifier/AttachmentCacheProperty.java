// Stand-in for TACZ's com.tacz.guns.resource.modifier.AttachmentCacheProperty, for building and running the addon outside the game.
package com.tacz.guns.resource.modifier;

import java.util.HashMap;
import java.util.Map;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.modifier.custom.SilenceModifier;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import it.unimi.dsi.fastutil.Pair;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** The gun's properties after its installed attachments' modifiers, by modifier id. */
public class AttachmentCacheProperty {
    private final Map<String, Object> cache = new HashMap<>();

    /** Recomputes the cache from the gun's data and the attachments installed on {@code gun}. */
    public void eval(ItemStack gun, GunData gunData) {
        cache.clear();
        int soundDistance = gunData.getSoundDistance();
        boolean silenced = false;
        if (!gun.m_41619_() && gun.m_41720_() instanceof IGun iGun) {
            for (AttachmentType type : AttachmentType.values()) {
                if (type == AttachmentType.NONE) continue;
                ResourceLocation id = iGun.getAttachmentId(gun, type);
                if (id == null || DefaultAssets.isEmptyAttachmentId(id)) continue;
                AttachmentData data = TimelessAPI.getAttachmentData(id).orElse(null);
                if (data == null) continue;
                soundDistance += data.soundDistanceAddend();
                silenced |= data.useSilenceSound();
            }
        }
        cache.put(SilenceModifier.ID, Pair.of(Math.max(0, soundDistance), silenced));
    }

    /** The cached value for a modifier id, or null. */
    public Object getCache(String id) {
        return cache.get(id);
    }
}
