// Stand-in for TACZ's com.tacz.guns.resource.index.CommonGunIndex, for building and running the addon outside the game.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

/** A loaded gun as both sides know it. */
public class CommonGunIndex {
    private final String type;
    private final GunData gunData;

    public CommonGunIndex(String type, GunData gunData) {
        this.type = type;
        this.gunData = gunData;
    }

    /** The gun type string, e.g. "pistol", "rifle", "rpg" (packs may invent others). */
    public String getType() {
        return type;
    }

    public GunData getGunData() {
        return gunData;
    }

    public BulletData getBulletData() {
        return gunData.getBulletData();
    }
}
