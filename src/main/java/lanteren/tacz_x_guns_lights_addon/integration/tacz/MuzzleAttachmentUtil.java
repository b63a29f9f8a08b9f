package lanteren.tacz_x_guns_lights_addon.integration.tacz;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Shared "does this gun have a real muzzle device?" check.
 *
 * TACZ uses
 * {@link DefaultAssets#isEmptyAttachmentId} as the sentinel for "no
 * attachment", so a null check alone is not enough.
 */
public final class MuzzleAttachmentUtil {
    private MuzzleAttachmentUtil() {}

    public static boolean hasMuzzleDevice(ItemStack gun) {
        // Anything that is not a gun has no muzzle slot, so it counts as having no device.
        if (gun.m_41619_()) return false;
        if (!(gun.m_41720_() instanceof IGun iGun)) return false;
        ResourceLocation muzzleId = iGun.getAttachmentId(gun, AttachmentType.MUZZLE);
        // A null id and TACZ's empty-attachment sentinel both mean no device; only a real
        // attachment id returns true.
        return muzzleId != null && !DefaultAssets.isEmptyAttachmentId(muzzleId);
    }
}
