/*
 * Starts the host as a dedicated server and fires one shot, checking that the client API is never
 * bound and no client rechecks happen. It also checks that the server still places a muzzle light
 * block.
 */
package lanteren.tacz_x_guns_lights_addon;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import example.GameHost;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanteren.tacz_x_guns_lights_addon.api.GunsLightsAPI;

/** On a dedicated server the entry skips the client parts but still places light blocks. */
class DedicatedServerLoadTest {

    @TempDir
    static Path config;

    @Test
    void aDedicatedServerPlacesLightBlocksWithoutTheClientParts() throws Exception {
        // Set before the host starts, because the mod's setup runs during start.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        GameHost host = GameHost.start(config);
        host.loadLevels(20);

        host.fire(GameHost.gun(new ResourceLocation("tacz", "ak47"), "rifle", false, null, false), false, 5);

        assertFalse(GunsLightsAPI.isReady());
        assertTrue(host.clientRechecks().isEmpty());
        // The server keys light blocks by their printed position; 12 is the MEDIUM muzzle radius
        // at one block ahead of the shooter.
        assertEquals(12, host.serverLightBlocks().get("[1, 65, 0]"));
    }
}
