// Stand-in for TACZ's com.tacz.guns.resource.pojo.data.gun.BulletData, for building and running the addon outside the game.
package com.tacz.guns.resource.pojo.data.gun;

public class BulletData {
    private final ExplosionData explosionData;

    public BulletData(ExplosionData explosionData) {
        this.explosionData = explosionData;
    }

    public ExplosionData getExplosionData() {
        return explosionData;
    }
}
