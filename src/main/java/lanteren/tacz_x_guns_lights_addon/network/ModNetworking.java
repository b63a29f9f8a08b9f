/*
 * Declares the mod's one network channel and registers its single server-to-client message.
 */
package lanteren.tacz_x_guns_lights_addon.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import lanteren.tacz_x_guns_lights_addon.TaczXGunLightsAddon;

public final class ModNetworking {
    /**
     * Each side reports PROTOCOL and accepts only an equal string, so peers with different values
     * fail the channel's version check.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(TaczXGunLightsAddon.MOD_ID, "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    private ModNetworking() {}

    public static void register() {
        // Ids are assigned from 0 in registration order, so both sides must register messages in
        // the same order.
        int id = 0;
        CHANNEL.registerMessage(
                id++,
                MuzzleFlashPacket.class,
                MuzzleFlashPacket::encode,
                MuzzleFlashPacket::decode,
                MuzzleFlashPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
    }
}
