/*
 * Starts the mod on a client through GameHost and checks each piece the loading wires up. These
 * are the client config and its file, the API binding done by client setup, and the server
 * handlers on the Forge bus. It also checks the client tick handler that ages sparks, and both the
 * client and the server muzzle flash handlers for one shot.
 */
package lanteren.tacz_x_guns_lights_addon;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import example.GameHost;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanteren.tacz_x_guns_lights_addon.api.GunsLightsAPI;
import lanteren.tacz_x_guns_lights_addon.core.LightPositionRegistry;
import lanteren.tacz_x_guns_lights_addon.server.ServerLifecycleEvents;

/** The mod-load job: the entry built as the example (and Forge) builds it, on a client. */
class ModLoadTest {

    @TempDir
    static Path config;

    @Test
    void loadingRegistersTheConfigBindsTheApiAndPutsHandlersOnBothBuses() throws Exception {
        GameHost host = GameHost.start(config);

        // The mod registers its one config as a CLIENT config.
        ModConfig cfg = host.mod.getConfigs().get(0);
        assertEquals(ModConfig.Type.CLIENT, cfg.getType());
        // The first start writes the config file with its sections.
        assertTrue(Files.readString(config.resolve("tacz_x_guns_lights_addon-client.toml")).contains("[muzzle_flash]"));
        assertTrue(GunsLightsAPI.isReady(), "the client setup listener on the mod bus bound the API");

        host.loadLevels(20);
        assertNotNull(ServerLifecycleEvents.getManager(host.serverLevel), "server handlers on the Forge bus");
        long pos = BlockPos.m_121882_(5, 70, 5);
        // A spark of level 7 that lives for one tick, so one client tick is enough to remove it.
        LightPositionRegistry.putSpark(pos, 7, 1);
        GameHost.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        assertEquals(-1, LightPositionRegistry.getOrMinusOne(pos), "client tick handler aged the spark");

        host.fire(GameHost.gun(new ResourceLocation("tacz", "ak47"), "rifle", false, null, false), false, 5);
        // The client's flash is read from the emission the engine sees, two blocks ahead; the
        // server's is a placed light block one block ahead, both at the MEDIUM radius 12.
        assertEquals(12, host.emittedAt(BlockPos.m_121882_(2, 65, 0)), "client muzzle flash subscriber");
        assertEquals(12, host.serverLightBlocks().get("[1, 65, 0]"), "server muzzle flash handler");
    }
}
