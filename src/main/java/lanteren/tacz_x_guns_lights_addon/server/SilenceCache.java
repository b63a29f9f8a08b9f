/*
 * Decides whether a gun stack counts as silenced by evaluating TaCZ attachment modifiers, and
 * stores each answer in a bounded least-recently-used map. The key combines the gun id hash with
 * the stack's NBT hash. Map access happens inside synchronized blocks, but the evaluation runs
 * outside the lock, so two threads can compute the same key; the last put wins.
 */
package lanteren.tacz_x_guns_lights_addon.server;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.modifier.custom.SilenceModifier;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import it.unimi.dsi.fastutil.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import lanteren.tacz_x_guns_lights_addon.Config;

public final class SilenceCache {
    // Access-ordered map that evicts the least recently used entry beyond the configured size
    private static final Map<Long, Boolean> CACHE = new LinkedHashMap<Long, Boolean>(256, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Boolean> eldest) {
            // Checked after each put. With a configured size of 256, adding a 257th distinct key
            // evicts the entry least recently read or written.
            return size() > Config.SILENCE_CACHE_SIZE.get();
        }
    };

    private SilenceCache() {}

    public static boolean isSilenced(ItemStack gun) {
        // Empty stacks and non-gun items are never silenced, and these answers are not cached.
        if (gun.m_41619_() || !(gun.m_41720_() instanceof IGun igun)) return false;
        ResourceLocation gunId = igun.getGunId(gun);
        if (gunId == null) return false;
        CompoundTag tag = gun.m_41783_();
        // A stack without NBT uses 0 as its hash.
        int tagHash = tag == null ? 0 : tag.hashCode();
        // Gun id hash in the high half, NBT hash in the low half
        long key = ((long) gunId.hashCode() << 32) ^ (tagHash & 0xFFFFFFFFL);
        Boolean cached;
        synchronized (CACHE) {
            cached = CACHE.get(key);
        }
        // Both true and false answers are cached, so each key is evaluated once until it is
        // evicted or cleared.
        if (cached != null) return cached;

        boolean result = computeSilenced(gun, gunId);
        synchronized (CACHE) {
            CACHE.put(key, result);
        }
        return result;
    }

    private static boolean computeSilenced(ItemStack gun, ResourceLocation gunId) {
        // A gun id with no index counts as not silenced, and the caller caches that false.
        Optional<CommonGunIndex> indexOpt = TimelessAPI.getCommonGunIndex(gunId);
        if (indexOpt.isEmpty()) return false;
        GunData gunData = indexOpt.get().getGunData();
        // A fresh AttachmentCacheProperty is evaluated against this stack and its gun data, then
        // the silence modifier's entry is read from it.
        AttachmentCacheProperty cache = new AttachmentCacheProperty();
        cache.eval(gun, gunData);
        Object data = cache.getCache(SilenceModifier.ID);
        // Only a Pair whose right element is a Boolean gives a result; any other value, including
        // null, yields false.
        if (data instanceof Pair<?, ?> pair && pair.right() instanceof Boolean b) {
            return b;
        }
        return false;
    }

    /**
     * Called on server stop so cached answers do not carry over into the next session.
     */
    public static void clear() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }
}
