package lanteren.tacz_x_guns_lights_addon.integration.tacz;

/**
 * Tracks whether the most recent gun shot was fired silenced.
 *
 * <p>The result is cached here so later checks can read it without looking
 * at the gun again. A recorded shot counts as current for the tick it was
 * recorded in and the tick after.
 */
public final class SilencedShotTracker {
    /** How many ticks after the shot it still counts as current. */
    private static final long FRESH_TICKS = 1L;

    private static long currentTick = 0;
    /**
     * Long.MIN_VALUE means no shot recorded since start or the last clear().
     */
    private static long lastShotTick = Long.MIN_VALUE;
    private static boolean lastShotSilenced = false;

    private SilencedShotTracker() {}

    /** Called by {@link MuzzleFlashHandler} when a shot fires. */
    public static void recordShot(boolean silenced) {
        // Each call overwrites the previous shot, so only the latest shot is tracked.
        lastShotTick = currentTick;
        lastShotSilenced = silenced;
    }

    /**
     * Returns true if the most recent shot was a silenced shot fired within
     * the last {@code FRESH_TICKS} ticks.
     */
    public static boolean currentShotIsSilenced() {
        if (!lastShotSilenced) return false;
        // This guard must run before the subtraction: currentTick minus Long.MIN_VALUE overflows
        // to a negative value, which would count as fresh.
        if (lastShotTick == Long.MIN_VALUE) return false;
        // With FRESH_TICKS = 1, a shot at tick 10 counts at ticks 10 and 11 but not 12.
        return (currentTick - lastShotTick) <= FRESH_TICKS;
    }

    /** Per-tick bookkeeping. */
    public static void tick() {
        // Freshness advances only through this call; if it is never called, a recorded shot stays
        // current.
        currentTick++;
    }

    /** Resets all tracked state. */
    public static void clear() {
        currentTick = 0;
        lastShotTick = Long.MIN_VALUE;
        lastShotSilenced = false;
    }
}
