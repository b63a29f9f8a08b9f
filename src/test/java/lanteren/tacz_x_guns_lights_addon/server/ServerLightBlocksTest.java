/*
 * Covers the server-side light blocks placed by muzzle flashes and bullets, driven by GameHost
 * ticks and by events posted on the Forge bus, and read back as a map from position text to light
 * level. Each test starts from a stopped server with reloaded levels, default config and a bullet
 * interval of 1. A flash takes the first free air cell near the eye and lasts its configured
 * ticks, and a bullet carries a level-3 light cell by cell. A cell shared by flashes and bullets,
 * or by several bullets, is freed only when every holder lets go, and each dimension's blocks are
 * cleared on unload or server stop.
 */
package lanteren.tacz_x_guns_lights_addon.server;

import static org.junit.jupiter.api.Assertions.*;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.entity.EntityKineticBullet;

import example.GameHost;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanteren.tacz_x_guns_lights_addon.Config;

/** The server's light blocks (flash, bullet, lifecycle), through the example host and the Forge bus. */
class ServerLightBlocksTest {
    @TempDir
    static Path dir;
    static GameHost host;
    static ItemStack rifle;

    @BeforeAll
    static void start() throws Exception {
        host = GameHost.start(dir);
        rifle = GameHost.gun(new ResourceLocation("tacz", "ak47"), "rifle", false, null, false);
    }

    @BeforeEach
    void freshServer() {
        Config.resetToDefaults();
        Config.BULLET_TICK_INTERVAL.set(1);
        // Stopping first drops the managers, the tracked bullets and the silencer cache left by
        // the previous test, before the levels are loaded again.
        GameHost.post(new ServerStoppingEvent());
        host.loadLevels(20);
    }

    /**
     * The duration is set before posting so each shot can carry its own.
     */
    private static void fire(ItemStack gun, int durationTicks) {
        Config.MUZZLE_FLASH_DURATION_TICKS.set(durationTicks);
        GameHost.post(new GunFireEvent(host.serverPlayer, gun, LogicalSide.SERVER));
    }

    private static Map<String, Integer> lights() {
        return host.serverLightBlocks();
    }

    /**
     * The expected map for one light block on the eye row, keyed as the host prints positions.
     */
    private static Map<String, Integer> light(int x, int lvl) {
        return Map.of("[" + x + ", 65, 0]", lvl);
    }

    /**
     * Ticks only the given level: its game time advances and an END LevelTickEvent is posted for
     * it alone, so each dimension's counters can be tested apart.
     */
    private static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.advanceGameTime();
            GameHost.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
        }
    }

    /**
     * Spawns a bullet at (x, y, 0.5) and posts the join event, where tracking starts if bullet
     * lighting is enabled.
     */
    private static EntityKineticBullet bullet(ServerLevel level, double x, double y) {
        EntityKineticBullet b = new EntityKineticBullet(ForgeRegistries.ENTITY_TYPES.getValue(GameHost.BULLET_ID), level);
        b.m_6034_(x, y, 0.5);
        level.m_7967_(b);
        GameHost.post(new EntityJoinLevelEvent(b, level));
        return b;
    }

    /**
     * Removes the bullet and posts the leave event; its light is released at once, with no tick
     * needed.
     */
    private static void leave(EntityKineticBullet b) {
        host.serverLevel.removeEntity(b);
        GameHost.post(new EntityLeaveLevelEvent(b, host.serverLevel));
    }

    private static void stone(int x, int y, int z) {
        host.serverLevel.m_7731_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_(), 3);
    }

    // Job 1: the eye is at (0.5, 65.62, 0.5) looking +x, so the flash stands in [1, 65, 0].
    @Test
    void shotPlacesAFlashBlockAheadUntilItsDurationPasses() {
        // The rifle's flash is level 12; with a duration of 2 it is still lit after one tick and
        // gone after the second.
        fire(rifle, 2);
        assertEquals(light(1, 12), lights());
        host.tick(0);
        assertEquals(light(1, 12), lights());
        host.tick(0);
        assertEquals(Map.of(), lights());
    }

    // Job 2: the example's shot, 5 blocks a tick into the wall at x = 20.
    @Test
    void bulletCarriesItsLightBlockByBlockUntilItDies() {
        // At 5 blocks a tick the light is at x 5, then x 10; after the bullet reaches the wall, no
        // block remains.
        host.fire(rifle, false, 5);
        host.tick(0);
        assertEquals(light(5, 3), lights());
        host.tick(0);
        assertEquals(light(10, 3), lights());
        host.tick(0);
        host.tick(0);
        assertEquals(Map.of(), lights());
    }

    // Job 3
    @Test
    void eachDimensionHasItsManagerAndUnloadOrStoppingRemovesTheBlocks() {
        ServerLevel nether = new ServerLevel(ResourceKey.create(new ResourceLocation("minecraft", "the_nether")));
        GameHost.post(new LevelEvent.Load(nether));
        // A bullet in the nether plus a flash in the overworld: unloading the nether clears only
        // its own block, and stopping the server clears the rest.
        bullet(nether, 0.5, 70.5);
        tick(nether, 1);
        fire(rifle, 20);
        assertEquals(1, nether.blocks().size());
        GameHost.post(new LevelEvent.Unload(nether));
        assertEquals(Map.of(), nether.blocks());
        assertEquals(light(1, 12), lights());
        GameHost.post(new ServerStoppingEvent());
        assertEquals(Map.of(), lights());
    }

    @Test
    void noFlashForEmptyJammedDisabledOrClientSideShots() {
        ItemStack jammed = GameHost.gun(new ResourceLocation("tacz", "m4"), "rifle", false, null, false);
        // A Jammed tag of 1 stops the flash, as do the empty stack, a client-side event and the
        // disabled switch; the client level must hold no f_152480_ block either.
        jammed.m_41784_().m_128405_("Jammed", 1);
        fire(ItemStack.f_41583_, 5);
        fire(jammed, 5);
        GameHost.post(new GunFireEvent(host.clientPlayer, rifle, LogicalSide.CLIENT));
        Config.MUZZLE_FLASH_ENABLED.set(false);
        fire(rifle, 5);
        assertEquals(Map.of(), lights());
        assertTrue(host.clientLevel.blocks().values().stream().noneMatch(s -> s.m_60713_(Blocks.f_152480_)));
    }

    @Test
    void flashTakesTheFirstAirAroundAndAboveAndNeverReplacesStone() {
        // Stone in the usual cell moves the flash to [0, 65, -1]. With every cell of x 0 to 2, y
        // 65 to 66, z -1 to 1 made stone there is no flash, and opening [2, 66, 1] puts it there.
        stone(1, 65, 0);
        fire(rifle, 5);
        assertEquals(Map.of("[0, 65, -1]", 12), lights());
        for (int x = 0; x <= 2; x++) for (int y = 65; y <= 66; y++) for (int z = -1; z <= 1; z++) stone(x, y, z);
        fire(rifle, 5);
        assertEquals(Map.of(), lights());
        host.serverLevel.m_7731_(new BlockPos(2, 66, 1), Blocks.f_50016_.m_49966_(), 3);
        fire(rifle, 5);
        assertEquals(Map.of("[2, 66, 1]", 12), lights());
    }

    @Test
    void overlappingFlashesKeepTheLaterExpiry() {
        // The expiry kept is the later one: a 3-tick flash followed a tick later by a 1-tick flash
        // is still lit after two ticks and gone after three, and a 1-tick then 3-tick pair is
        // still lit after one tick.
        fire(rifle, 3);
        host.tick(0);
        fire(rifle, 1);
        host.tick(0);
        assertEquals(light(1, 12), lights(), "the shorter second flash does not cut the first");
        host.tick(0);
        assertEquals(Map.of(), lights());
        fire(rifle, 1);
        fire(rifle, 3);
        host.tick(0);
        assertEquals(light(1, 12), lights(), "the longer second flash extends the first");
    }

    @Test
    void bulletsInOneBlockShareItsLightUntilTheLastGoes() {
        // Two bullets in cell 5 share one block. Moving a to 6 adds a block there while b still
        // holds 5; once b moves too, only 6 is lit. After m_146870_ on a, b still holds 6, and b
        // leaving frees it.
        EntityKineticBullet a = bullet(host.serverLevel, 5.5, 65.5), b = bullet(host.serverLevel, 5.1, 65.9);
        host.tick(0);
        assertEquals(light(5, 3), lights());
        a.m_6034_(6.5, 65.5, 0.5);
        host.tick(0);
        assertEquals(Map.of("[5, 65, 0]", 3, "[6, 65, 0]", 3), lights());
        b.m_6034_(6.2, 65.2, 0.5);
        host.tick(0);
        assertEquals(light(6, 3), lights());
        a.m_146870_();
        host.tick(0);
        assertEquals(light(6, 3), lights(), "a dead bullet gives back only its share");
        leave(b);
        assertEquals(Map.of(), lights());
    }

    @Test
    void lightMovesOnlyOntoABlockThatCanHoldIt() {
        // The bullet already inside the stone at x 20 holds no light, and when b moves into that
        // stone its light stays at 19.
        EntityKineticBullet inWall = bullet(host.serverLevel, 20.5, 65.5);
        EntityKineticBullet b = bullet(host.serverLevel, 19.5, 65.5);
        host.tick(0);
        assertEquals(light(19, 3), lights());
        b.m_6034_(20.5, 65.5, 0.5);
        host.tick(0);
        assertEquals(light(19, 3), lights(), "stone is kept and the light stays behind");
        leave(inWall);
        leave(b);
        assertEquals(Map.of(), lights());
    }

    @Test
    void aSharedFlashAndBulletBlockGoesOnlyWhenBothLetGo() {
        // A bullet in cell 1 and a flash in the same cell: the flash expiring leaves the block to
        // the bullet. After the bullet moves to 2, the new flash keeps cell 1 at 12 until it
        // expires as well.
        EntityKineticBullet b = bullet(host.serverLevel, 1.5, 65.5);
        host.tick(0);
        fire(rifle, 2);
        host.tick(0);
        host.tick(0);
        assertEquals(light(1, 12), lights(), "an expired flash leaves a block a bullet holds");
        fire(rifle, 2);
        b.m_6034_(2.5, 65.5, 0.5);
        host.tick(0);
        assertEquals(Map.of("[1, 65, 0]", 12, "[2, 65, 0]", 3), lights(), "the flash still holds [1, 65, 0]");
        host.tick(0);
        assertEquals(light(2, 3), lights());
        leave(b);
        assertEquals(Map.of(), lights());
    }

    @Test
    void bulletsFollowTheTickIntervalAndTheEnabledSwitch() {
        // With an interval of 3, the bullet's light first appears on the third tick.
        Config.BULLET_TICK_INTERVAL.set(3);
        EntityKineticBullet b = bullet(host.serverLevel, 5.5, 65.5);
        host.tick(0);
        host.tick(0);
        assertEquals(Map.of(), lights());
        host.tick(0);
        assertEquals(light(5, 3), lights());
        // Leaving while lighting is off still returns the held block, and a bullet that joined
        // while it was off stays untracked after it is back on.
        Config.BULLET_LIGHTING_ENABLED.set(false);
        EntityKineticBullet untracked = bullet(host.serverLevel, 8.5, 65.5);
        leave(b);
        assertEquals(Map.of(), lights(), "a held light is given back while the option is off");
        Config.BULLET_LIGHTING_ENABLED.set(true);
        Config.BULLET_TICK_INTERVAL.set(1);
        host.tick(0);
        assertEquals(Map.of(), lights(), "a bullet that joined while off is never tracked");
    }

    @Test
    void eachDimensionCountsItsOwnTicksForTheInterval() {
        // Ticks alternate between overworld and nether with an interval of 2. Because each level
        // counts its own ticks, the overworld bullet lights after its second tick; one count
        // shared by both levels would land every even tick on the nether.
        Config.BULLET_TICK_INTERVAL.set(2);
        ServerLevel nether = new ServerLevel(ResourceKey.create(new ResourceLocation("minecraft", "the_nether")));
        GameHost.post(new LevelEvent.Load(nether));
        bullet(host.serverLevel, 5.5, 65.5);
        for (int i = 0; i < 2; i++) {
            tick(host.serverLevel, 1);
            tick(nether, 1);
        }
        assertEquals(light(5, 3), lights());
    }

    @Test
    void stoppingForgetsSilenceAndBulletsButARepeatedLoadKeepsTheManager() {
        // A second Load of the same level keeps its manager, so the 2-tick flash still clears.
        fire(rifle, 2);
        GameHost.post(new LevelEvent.Load(host.serverLevel));
        host.tick(0);
        host.tick(0);
        assertEquals(Map.of(), lights(), "the first manager still clears its flash");

        // The pistol with the test_can attachment flashes at 6. Registering that attachment again
        // with false changes nothing while the lookup is cached, but after a stop and reload the
        // pistol flashes at 12, and the bullet spawned before the stop lights nothing.
        ResourceLocation can = new ResourceLocation("tacz", "test_can");
        ItemStack pistol = GameHost.gun(new ResourceLocation("tacz", "glock"), "pistol", false, can, true);
        fire(pistol, 20);
        assertEquals(light(1, 6), lights());
        TimelessAPI.registerAttachment(can, false);
        fire(pistol, 20);
        assertEquals(light(1, 6), lights(), "the silencer lookup is cached");
        bullet(host.serverLevel, 5.5, 65.5);
        GameHost.post(new ServerStoppingEvent());
        GameHost.post(new LevelEvent.Load(host.serverLevel));
        fire(pistol, 20);
        host.tick(0);
        assertEquals(light(1, 12), lights(), "cache and bullet tracking both forgotten");
    }
}
