// Stand-in for TACZ's com.tacz.guns.resource.pojo.data.gun.GunData, for building and running the addon outside the game.
package com.tacz.guns.resource.pojo.data.gun;

/** A gun's data-pack data: its bullet and how far its shot is heard. */
public class GunData {
    private final BulletData bulletData;
    private final int soundDistance;

    public GunData(BulletData bulletData, int soundDistance) {
        this.bulletData = bulletData;
        this.soundDistance = soundDistance;
    }

    public BulletData getBulletData() {
        return bulletData;
    }

    /** Blocks away the shot can be heard, before attachments. */
    public int getSoundDistance() {
        return soundDistance;
    }
}
