// Stand-in for TACZ's com.tacz.guns.client.resource.index.ClientGunIndex, for building and running the addon outside the game.
package com.tacz.guns.client.resource.index;

import com.tacz.guns.resource.pojo.data.gun.GunData;

/** A loaded gun as the client's resources know it. */
public class ClientGunIndex {
    private final String type;
    private final GunData gunData;

    public ClientGunIndex(String type, GunData gunData) {
        this.type = type;
        this.gunData = gunData;
    }

    public String getType() {
        return type;
    }

    public GunData getGunData() {
        return gunData;
    }
}
