// Stand-in for TACZ's com.tacz.guns.api.TimelessAPI, for building and running the addon outside the game.
package com.tacz.guns.api;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.ExplosionData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.resources.ResourceLocation;

/** Lookups into TACZ's loaded gun packs; the host registers what the packs would hold. */
public final class TimelessAPI {
    /** Sound distance of a gun registered without one, in blocks. */
    public static final int DEFAULT_SOUND_DISTANCE = 64;

    private static final Map<ResourceLocation, CommonGunIndex> COMMON_GUNS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, ClientGunIndex> CLIENT_GUNS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, AttachmentData> ATTACHMENTS = new ConcurrentHashMap<>();

    private TimelessAPI() {}

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) {
        return Optional.ofNullable(COMMON_GUNS.get(gunId));
    }

    public static Optional<ClientGunIndex> getClientGunIndex(ResourceLocation gunId) {
        return Optional.ofNullable(CLIENT_GUNS.get(gunId));
    }

    public static Optional<AttachmentData> getAttachmentData(ResourceLocation attachmentId) {
        return Optional.ofNullable(ATTACHMENTS.get(attachmentId));
    }

    /** Host: a gun known to both sides (common and client index). */
    public static void registerGun(ResourceLocation gunId, String type, boolean explosive) {
        GunData data = gunData(explosive);
        COMMON_GUNS.put(gunId, new CommonGunIndex(type, data));
        CLIENT_GUNS.put(gunId, new ClientGunIndex(type, data));
    }

    /** Host: a gun only the client's resources know (no common index). */
    public static void registerClientGun(ResourceLocation gunId, String type, boolean explosive) {
        COMMON_GUNS.remove(gunId);
        CLIENT_GUNS.put(gunId, new ClientGunIndex(type, gunData(explosive)));
    }

    /** Host: an attachment; a silencing one gives the shot the silenced sound. */
    public static void registerAttachment(ResourceLocation attachmentId, boolean silences) {
        registerAttachment(attachmentId, silences, 0);
    }

    /** Host: an attachment that also changes the gun's sound distance by {@code soundDistanceAddend} blocks. */
    public static void registerAttachment(ResourceLocation attachmentId, boolean silences, int soundDistanceAddend) {
        ATTACHMENTS.put(attachmentId, new AttachmentData(soundDistanceAddend, silences));
    }

    private static GunData gunData(boolean explosive) {
        return new GunData(new BulletData(new ExplosionData(explosive)), DEFAULT_SOUND_DISTANCE);
    }
}
