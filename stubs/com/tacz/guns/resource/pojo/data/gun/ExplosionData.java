// Stand-in for TACZ's com.tacz.guns.resource.pojo.data.gun.ExplosionData, for building and running the addon outside the game.
package com.tacz.guns.resource.pojo.data.gun;

public class ExplosionData {
    private final boolean explode;

    public ExplosionData(boolean explode) {
        this.explode = explode;
    }

    /** Whether the bullet explodes on impact. */
    public boolean isExplode() {
        return explode;
    }
}
