package lanteren.tacz_x_guns_lights_addon.core;

import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.Iterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.slf4j.Logger;

/**
 * Keeps block positions of light sources and their current emitted value.
 * <p>
 * Contains three sub-registers, all keyed by {@code BlockPos.asLong()}:
 * <ul>
 *   <li><b>permanent</b> ({@link #MAP}) — long-lived sources, removed explicitly.</li>
 *   <li><b>spark</b> ({@link #SPARKS}) — short flashes that auto-expire after their TTL.</li>
 *   <li><b>frame</b> ({@link #FRAME}) — per-frame lights, rebuilt every frame.</li>
 * </ul>
 */
public final class LightPositionRegistry {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** packedPos → brightness. Returns -1 for absent keys. */
    private static final Long2IntMap MAP = new Long2IntOpenHashMap();

    /**
     * Per-frame light accumulator. MAX merge: if multiple lights map to the
     * same cell, the maximum wins.
     * <p>
     * Lifecycle:
     * <ul>
     *   <li>{@link #beginFrame()} — FRAME is copied into FRAME_PREV and cleared</li>
     *   <li>then {@link #putFrameLight} is called for each light of the frame</li>
     *   <li>then {@link #endFrame} — diff FRAME vs FRAME_PREV; for differing
     *       positions calls {@code LevelLightEngine.m_7174_}</li>
     * </ul>
     */
    private static final Long2IntMap FRAME = new Long2IntOpenHashMap();
    private static final Long2IntMap FRAME_PREV = new Long2IntOpenHashMap();

    /**
     * Spark TTL register: {@code packedPos → (level<<32) | expiryTick}.
     * Expired sparks are ignored by {@link #getOrMinusOne}.
     */
    private static final Long2LongMap SPARKS = new Long2LongOpenHashMap();

    /** Monotonically growing tick counter (updated by {@link #tickSparks}). */
    private static long currentTick = 0L;

    /** Reused buffer for expired spark positions. */
    private static final LongArrayList EXPIRED_BUF = new LongArrayList(64);

    static {
        // The -1 default lets getOrMinusOne tell "no entry" apart from a stored level 0.
        MAP.defaultReturnValue(-1);
        // Zero doubles as "no spark". A stored spark always has level 1..15 in its high bits, so
        // it is never 0.
        SPARKS.defaultReturnValue(0L);
        // Stored frame levels are always 1..15, so the 0 default reads as "not lit".
        FRAME.defaultReturnValue(0);
        FRAME_PREV.defaultReturnValue(0);
    }

    /**
     * Copies FRAME into FRAME_PREV and clears FRAME. Call once per frame
     * before any {@link #putFrameLight} call.
     */
    public static void beginFrame() {
        // Clearing before putAll keeps positions from two frames ago out of the snapshot.
        FRAME_PREV.clear();
        FRAME_PREV.putAll(FRAME);
        FRAME.clear();
    }

    /**
     * Mark {@code packedPos} with {@code level}. MAX-merge: if marked in this
     * frame more than once, the highest level wins. No-op for {@code level <= 0};
     * levels above 15 are clamped.
     */
    public static void putFrameLight(long packedPos, int level) {
        if (level <= 0) return;
        if (level > 15) level = 15;
        // An unmarked cell reads 0, so the first mark (level >= 1) always wins.
        int existing = FRAME.get(packedPos);
        if (level > existing) {
            FRAME.put(packedPos, level);
        }
    }

    /**
     * Diff FRAME vs FRAME_PREV and notify the light engine about changed or
     * disappeared positions. Returns the number of touched positions.
     * <p>
     * Must be called after all {@link #putFrameLight} calls for the current frame.
     */
    public static int endFrame(LevelLightEngine engine) {
        if (FRAME.isEmpty() && FRAME_PREV.isEmpty()) return 0;

        int touched = 0;
        // New or changed.
        for (Long2IntMap.Entry e : FRAME.long2IntEntrySet()) {
            // A cell missing from FRAME_PREV reads 0, so a newly lit cell is always notified. A
            // cell staying at level 8 is skipped, while 8 to 12 is notified.
            if (FRAME_PREV.get(e.getLongKey()) != e.getIntValue()) {
                engine.m_7174_(BlockPos.m_122022_(e.getLongKey()));
                touched++;
            }
        }
        // Gone since the previous frame.
        for (Long2IntMap.Entry e : FRAME_PREV.long2IntEntrySet()) {
            // Cells lit last frame but not this one are notified so their light is dropped.
            if (!FRAME.containsKey(e.getLongKey())) {
                engine.m_7174_(BlockPos.m_122022_(e.getLongKey()));
                touched++;
            }
        }
        return touched;
    }

    public static int frameCount() {
        return FRAME.size();
    }

    private LightPositionRegistry() {}

    // --- public API ---

    /** Registers source light for the given block. Overwrites previous if it was, and returns it (-1 if none). */
    public static int put(long packedPos, int level) {
        return MAP.put(packedPos, level);
    }

    /** Deletes the light from the register. */
    public static void remove(long packedPos) {
        MAP.remove(packedPos);
    }

    /**
     * Spark with TTL. {@code ttlTicks} is the lifetime in client ticks.
     *
     * <p>If a spark is already present at pos, a <i>MAX merge</i> is applied
     * (level and expiry are considered separately).
     *
     * @return {@code true} if a new entry was created or the level or expiry increased;
     *         {@code false} if nothing changed or the input was rejected.
     */
    public static boolean putSpark(long packedPos, int level, int ttlTicks) {
        if (level <= 0 || ttlTicks <= 0) return false;
        if (level > 15) level = 15;
        long expiry = currentTick + ttlTicks;
        // Level goes in the upper 32 bits and expiry in the lower 32. Level 10 at tick 100 with
        // ttl 5 gives (10 << 32) | 105.
        long newPacked = ((long) level << 32) | (expiry & 0xFFFFFFFFL);
        long existing = SPARKS.get(packedPos);
        if (existing != 0L) {
            int existingLevel = (int) (existing >>> 32);
            long existingExpiry = existing & 0xFFFFFFFFL;
            // Level and expiry are merged separately. An existing (12, expiry 103) plus a new (8,
            // expiry 110) becomes (12, 110).
            int bestLevel = Math.max(existingLevel, level);
            long bestExpiry = Math.max(existingExpiry, expiry);
            long bestPacked = ((long) bestLevel << 32) | (bestExpiry & 0xFFFFFFFFL);
            if (bestPacked == existing) return false; // no-op — MAX didn't increase anything
            SPARKS.put(packedPos, bestPacked);
            return true;
        }
        SPARKS.put(packedPos, newPacked);
        return true;
    }

    /**
     * Age sparks: increases {@link #currentTick} and removes positions with
     * {@code expiryTick <= currentTick}, notifying the {@link LevelLightEngine}
     * about each removed position.
     */
    public static void tickSparks() {
        // The tick advances even with no sparks, so later expiries stay relative to real ticks. A
        // spark with ttl 1 expires on the next call.
        currentTick++;
        if (SPARKS.isEmpty()) return;

        long now = currentTick;
        EXPIRED_BUF.clear();
        // Collect expired keys first; they are removed after the iteration.
        for (Iterator<Long2LongMap.Entry> it = SPARKS.long2LongEntrySet().iterator(); it.hasNext(); ) {
            Long2LongMap.Entry e = it.next();
            long packed = e.getLongValue();
            long expiry = packed & 0xFFFFFFFFL;
            if (expiry <= now) {
                EXPIRED_BUF.add(e.getLongKey());
            }
        }
        if (EXPIRED_BUF.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Without a loaded level, expired sparks are still removed but no engine is notified.
        LevelLightEngine engine = level != null ? level.m_5518_() : null;
        for (int i = 0, n = EXPIRED_BUF.size(); i < n; i++) {
            long key = EXPIRED_BUF.getLong(i);
            SPARKS.remove(key);
            if (engine != null) {
                engine.m_7174_(BlockPos.m_122022_(key));
            }
        }
        EXPIRED_BUF.clear();
    }

    /**
     * Current emitted value, or -1 if none. Takes the maximum of the permanent,
     * spark (only if not yet expired) and frame registers.
     */
    public static int getOrMinusOne(long packedPos) {
        int best = MAP.get(packedPos); // -1 if absent
        long sparkPacked = SPARKS.get(packedPos);
        if (sparkPacked != 0L) {
            long expiry = sparkPacked & 0xFFFFFFFFL;
            // The strict > matches the sweep's <= rule, so an expired but unswept spark never
            // contributes.
            if (expiry > currentTick) {
                int level = (int) (sparkPacked >>> 32);
                if (level > best) best = level;
            }
        }
        int frame = FRAME.get(packedPos);
        if (frame > 0 && frame > best) best = frame;
        return best;
    }

    /**
     * Full wipe of all registers.
     */
    public static void clear() {
        MAP.clear();
        SPARKS.clear();
        FRAME.clear();
        FRAME_PREV.clear();
        EXPIRED_BUF.clear();
        // Resetting the tick is safe only because all sparks are cleared in the same call.
        currentTick = 0L;
        LOGGER.debug("[GunLights] LightPositionRegistry cleared");
    }

    /** Permanent entries count. */
    public static int permanentCount() {
        return MAP.size();
    }

    /** Spark entries count (including expired ones not yet swept). */
    public static int sparkCount() {
        return SPARKS.size();
    }
}
