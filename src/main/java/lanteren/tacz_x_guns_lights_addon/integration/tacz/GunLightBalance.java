package lanteren.tacz_x_guns_lights_addon.integration.tacz;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.ExplosionData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import lanteren.tacz_x_guns_lights_addon.Config;

/**
 * Per-gun radius balancing derived from TACZ gun resources (read-only).
 *
 * <p>Maps the gun index's type string and the bullet's
 * {@link ExplosionData#isExplode()} flag to:</p>
 *
 * <ul>
 *   <li><b>Type scale</b> (see {@link Config#gunTypeScale}).</li>
 *   <li><b>Explosive bonus</b> ({@link Config#BALANCE_EXPLOSIVE_BONUS}).</li>
 * </ul>
 *
 * <p><b>Cache:</b> one lookup is performed per gun id and the result is
 * stored in a concurrent map until {@link #invalidate()}.</p>
 */
public final class GunLightBalance {

    /** Type scale and explosive bonus for one gun. */
    private record Profile(double typeScale, int explosiveBonus) {
        static final Profile NEUTRAL = new Profile(1.0, 0);
    }

    /**
     * Only raw gun data is cached, not the Profile. Changes to type scale or explosive-bonus
     * config therefore apply without invalidation.
     */
    private static final Map<ResourceLocation, RawInfo> CACHE = new ConcurrentHashMap<>();

    /** Snapshot of the gun fields we care about, cached until {@link #invalidate()}. */
    private record RawInfo(@Nullable String type, boolean explosive) {

        @Nullable
        public String type() {
            return type;
        }
        /**
         * UNKNOWN is stored in the cache like any result. A failed lookup is not retried until
         * invalidate.
         */
        static final RawInfo UNKNOWN = new RawInfo(null, false);
    }

    private GunLightBalance() {}

    /**
     * Compute the final muzzle-flash radius for a gun from the supplied
     * {@code baseRadius}. Returns 0 if the base radius is zero or less.
     *
     * @param gunId the gun id, or {@code null} (treated as "no type info").
     * @param baseRadius starting radius before balance scaling.
     */
    public static int muzzleRadius(@Nullable ResourceLocation gunId, int baseRadius) {
        return apply(gunId, baseRadius);
    }

    /** Trail-radius variant — same math, separate call for clarity. */
    public static int tracerRadius(@Nullable ResourceLocation gunId, int baseRadius) {
        return apply(gunId, baseRadius);
    }

    /**
     * Invalidate the per-gun profile cache.
     */
    public static void invalidate() {
        CACHE.clear();
    }

    // ============================================================
    // Internal helpers
    // ============================================================

    private static int apply(@Nullable ResourceLocation gunId, int baseRadius) {
        // A non-positive base disables the light. Any positive base yields at least 1 before the
        // global scale.
        if (baseRadius <= 0) return 0;
        Profile profile = profileFor(gunId);
        // Example: base 8, type scale 1.5, explosive bonus 2 gives round(12) + 2 = 14, which is
        // then clamped and globally scaled.
        int scaled = (int) Math.round(baseRadius * profile.typeScale()) + profile.explosiveBonus();
        // A large negative explosive bonus could push the sum below 1, so it is floored here.
        if (scaled < 1) scaled = 1; // never silently disable here
        return Config.applyRadiusScale(Config.clampRadius(scaled));
    }

    private static Profile profileFor(@Nullable ResourceLocation gunId) {
        if (gunId == null) return Profile.NEUTRAL;
        // computeIfAbsent runs readRawInfo at most once per gun id until the cache is cleared.
        RawInfo info = CACHE.computeIfAbsent(gunId, GunLightBalance::readRawInfo);
        double typeScale = Config.gunTypeScale(info.type());
        int explosiveBonus = info.explosive() ? Config.BALANCE_EXPLOSIVE_BONUS.get() : 0;
        return new Profile(typeScale, explosiveBonus);
    }

    private static RawInfo readRawInfo(ResourceLocation gunId) {
        try {
            // The common index is tried first. The client index is only a fallback when it is
            // absent.
            Optional<CommonGunIndex> common = TimelessAPI.getCommonGunIndex(gunId);
            if (common.isPresent()) {
                CommonGunIndex index = common.get();
                return new RawInfo(index.getType(), isExplosive(index.getBulletData()));
            }
            // Fall back to the client index; explosive detection goes through
            // its GunData's BulletData when GunData is present.
            Optional<ClientGunIndex> client = TimelessAPI.getClientGunIndex(gunId);
            if (client.isPresent()) {
                ClientGunIndex index = client.get();
                GunData gunData = index.getGunData();
                return new RawInfo(index.getType(),
                    gunData != null && isExplosive(gunData.getBulletData()));
            }
        } catch (RuntimeException | LinkageError ignored) {
            // Lookup failed — fall through to RawInfo.UNKNOWN.
        }
        return RawInfo.UNKNOWN;
    }

    private static boolean isExplosive(@Nullable BulletData bulletData) {
        if (bulletData == null) return false;
        ExplosionData exp = bulletData.getExplosionData();
        return exp != null && exp.isExplode();
    }
}
