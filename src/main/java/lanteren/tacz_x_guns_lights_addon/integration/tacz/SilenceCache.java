/*
 * Decides whether a TaCZ gun stack has a silencing effect by evaluating its attachments for the
 * silence modifier, and memoizes the answer. Results are keyed by the gun id hash combined with
 * the stack's NBT hash. When the cache reaches the configured size, it is emptied in one go. The
 * size limit is read from Config lazily and reread after each wipe or clear(), so changes to the
 * setting take effect.
 */
package lanteren.tacz_x_guns_lights_addon.integration.tacz;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.modifier.custom.SilenceModifier;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import it.unimi.dsi.fastutil.Pair;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import lanteren.tacz_x_guns_lights_addon.Config;

public final class SilenceCache {

    private static final ConcurrentHashMap<Long, Boolean> CACHE = new ConcurrentHashMap<>(256);

    /**
     * -1 means the limit has not been read from Config yet.
     */
    private static volatile int cachedLimit = -1;

    private SilenceCache() {
    }

    public static boolean isSilenced(ItemStack gun) {
        if (gun.m_41619_()) {
            return false;
        }

        if (!(gun.m_41720_() instanceof IGun igun)) {
            return false;
        }

        ResourceLocation gunId = igun.getGunId(gun);
        if (gunId == null) {
            return false;
        }

        CompoundTag tag = gun.m_41783_();
        // A missing tag hashes as 0. The mask below stops a negative hash from sign-extending: -1
        // becomes 0xFFFFFFFF instead of setting all 64 bits and overwriting the gun id half.
        int tagHash = (tag == null) ? 0 : tag.hashCode();
        // Gun id hash in the high 32 bits, NBT hash in the low 32 bits
        long key = (((long) gunId.hashCode()) << 32) ^ (tagHash & 0xFFFFFFFFL);

        Boolean cached = CACHE.get(key);
        if (cached != null) {
            return cached;
        }

        boolean result = computeSilenced(gun, gunId);

        int limit = cachedLimit;
        if (limit < 0) {
            limit = Config.SILENCE_CACHE_SIZE.get();
            cachedLimit = limit;
        }
        // With a limit of 256, the 256th cached entry triggers a full wipe before the next insert.
        // A limit of 0 wipes on every miss.
        if (CACHE.size() >= limit) {

            CACHE.clear();

            cachedLimit = Config.SILENCE_CACHE_SIZE.get();
        }
        CACHE.put(key, result);
        return result;
    }

    private static boolean computeSilenced(ItemStack gun, ResourceLocation gunId) {
        Optional<CommonGunIndex> indexOpt = TimelessAPI.getCommonGunIndex(gunId);
        // A gun id with no common index counts as not silenced.
        if (indexOpt.isEmpty()) {
            return false;
        }

        GunData gunData = indexOpt.get().getGunData();

        AttachmentCacheProperty cache = new AttachmentCacheProperty();
        cache.eval(gun, gunData);

        // Only a Pair whose right side is a Boolean gives an answer; any other shape counts as not
        // silenced.
        Object data = cache.getCache(SilenceModifier.ID);
        if (data instanceof Pair<?, ?> pair) {
            Object right = pair.right();
            if (right instanceof Boolean b) return b;
        }
        return false;
    }

    public static void clear() {
        CACHE.clear();
        cachedLimit = -1;
    }
}
