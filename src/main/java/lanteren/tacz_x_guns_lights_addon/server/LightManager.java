/*
 * Owns the light blocks this addon places in one server level. Two kinds of hold keep a position
 * lit: bullet references counted in refCounts through acquire and release, and muzzle flashes
 * given an expiry game time through placeFlash, which tick drops once due. A block is cleared only
 * when neither kind still holds it. clearAll removes every tracked light when the level unloads or
 * the server stops. Positions are keyed by their packed long form.
 */
package lanteren.tacz_x_guns_lights_addon.server;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class LightManager {
    private final ServerLevel level;
    // Reference counts for lights held by tracked bullets
    private final Long2IntOpenHashMap refCounts = new Long2IntOpenHashMap();
    // Game time at which each muzzle flash light expires
    private final Long2LongOpenHashMap expiry = new Long2LongOpenHashMap();

    public LightManager(ServerLevel level) {
        this.level = level;
        refCounts.defaultReturnValue(0);
        expiry.defaultReturnValue(Long.MIN_VALUE);
    }

    public void placeFlash(BlockPos pos, int lightLevel, int durationTicks) {
        // If the aimed cell is occupied, findAirPosition may pick a neighbour; if it finds none,
        // no flash is placed.
        BlockPos target = findAirPosition(pos);
        if (target == null) return;
        if (placeLightBlock(target, lightLevel)) {
            long key = target.m_121878_();
            // Example: at game time 1000 with a duration of 3, expireAt is 1003. A later flash at
            // the same spot can only extend that expiry, never shorten it.
            long expireAt = level.m_46467_() + durationTicks;
            long current = expiry.get(key);
            if (current == Long.MIN_VALUE || expireAt > current) {
                expiry.put(key, expireAt);
            }
        }
    }

    /**
     * Returns true when the caller now holds a reference it must later release. A position already
     * held just gains a count without touching the world. A new position is counted only if
     * placeLightBlock succeeds, so a false return leaves no state behind.
     */
    public boolean acquire(BlockPos pos, int lightLevel) {
        long key = pos.m_121878_();
        if (refCounts.get(key) > 0) {
            refCounts.addTo(key, 1);
            return true;
        }
        if (placeLightBlock(pos, lightLevel)) {
            refCounts.put(key, 1);
            return true;
        }
        return false;
    }

    /**
     * Releasing an unheld position is ignored. When the last reference goes, a block that still
     * has a flash expiry stays lit until tick clears it.
     */
    public void release(BlockPos pos) {
        long key = pos.m_121878_();
        int n = refCounts.get(key);
        if (n <= 0) return;
        if (n == 1) {
            refCounts.remove(key);
            if (expiry.get(key) == Long.MIN_VALUE) {
                clearLight(pos);
            }
        } else {
            refCounts.put(key, n - 1);
        }
    }

    /**
     * Expired entries are removed through the iterator while scanning. A position still referenced
     * by a bullet stays lit and is kept by refCounts alone. Because the test is <=, an expiry of
     * 1003 is removed at time 1003.
     */
    public void tick() {
        if (expiry.isEmpty()) return;
        long now = level.m_46467_();
        LongIterator iterator = expiry.keySet().iterator();
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        while (iterator.hasNext()) {
            long key = iterator.nextLong();
            if (expiry.get(key) <= now) {
                iterator.remove();
                if (refCounts.get(key) == 0) {
                    // The key is unpacked into one reused mutable position, so no new position is
                    // allocated for each expired light.
                    mp.m_122178_(BlockPos.m_121983_(key), BlockPos.m_122008_(key), BlockPos.m_122015_(key));
                    clearLight(mp);
                }
            }
        }
    }

    /**
     * clearLight skips any block that is no longer a light, so a position present in both maps is
     * cleared once and then left alone.
     */
    public void clearAll() {
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        LongIterator iterator = refCounts.keySet().iterator();
        while (iterator.hasNext()) {
            long k = iterator.nextLong();
            mp.m_122178_(BlockPos.m_121983_(k), BlockPos.m_122008_(k), BlockPos.m_122015_(k));
            clearLight(mp);
        }
        refCounts.clear();
        iterator = expiry.keySet().iterator();
        while (iterator.hasNext()) {
            long k = iterator.nextLong();
            mp.m_122178_(BlockPos.m_121983_(k), BlockPos.m_122008_(k), BlockPos.m_122015_(k));
            clearLight(mp);
        }
        expiry.clear();
    }

    private boolean placeLightBlock(BlockPos pos, int lvl) {
        if (!level.m_46749_(pos)) return false;
        BlockState existing = level.m_8055_(pos);
        if (!existing.m_60795_() && !existing.m_60713_(Blocks.f_152480_)) return false;
        // Example: a configured 20 becomes 15, and 0 or any negative value becomes 1.
        int clamped = Math.max(1, Math.min(15, lvl));
        BlockState light = Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, clamped);
        // setBlock returns false for an unchanged state, so a light already standing at this level
        // counts as placed.
        return existing.equals(light) || level.m_7731_(pos, light, 2);
    }

    private void clearLight(BlockPos pos) {
        if (!level.m_46749_(pos)) return;
        // Only a light block is replaced, so anything else now standing at that position is left
        // untouched.
        if (level.m_8055_(pos).m_60713_(Blocks.f_152480_)) {
            // Flag 2 sends the change to clients.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    private BlockPos findAirPosition(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || state.m_60713_(Blocks.f_152480_)) return pos;
        // Search the surrounding blocks at the same height and one above
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        // Cells at the same height are searched before those one higher, each with dx then dz
        // running from -1 to 1; the first acceptable cell wins.
        for (int dy = 0; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    mp.m_122178_(pos.m_123341_() + dx, pos.m_123342_() + dy, pos.m_123343_() + dz);
                    BlockState s = level.m_8055_(mp);
                    if (s.m_60795_() || s.m_60713_(Blocks.f_152480_)) return mp.m_7949_();
                }
            }
        }
        // Returned when all 17 surrounding cells are occupied; placeFlash then skips the flash.
        return null;
    }
}
