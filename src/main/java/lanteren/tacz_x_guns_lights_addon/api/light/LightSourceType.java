package lanteren.tacz_x_guns_lights_addon.api.light;

/**
 * Semantic classification of a light source.
 */
public enum LightSourceType {
    /** Muzzle flash. */
    MUZZLE_FLASH,
    /** Bullet. */
    BULLET,
    /** Tracer. */
    TRACER,
    /** Fired ammo shell. */
    SHELL,
    /** Explosion. */
    EXPLOSION,
    /** Laser. */
    LASER,
    /** Flashlight. */
    FLASHLIGHT,
    /** Custom source. */
    CUSTOM
}
