// Example host, not part of the mod: plays the game's part for the addon outside Minecraft. It loads
// the mod as Forge does for the client dist, holds a client and a server level, and posts the events
// the game posts while a player shoots. The Mixin runtime does not run here: where the game would run
// a woven mixin, the host calls what the mixin calls.
package example;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.item.ModernKineticGunItem;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class GameHost {
    public static final ResourceLocation BULLET_ID = new ResourceLocation("tacz", "bullet");
    private static final EntityType<EntityKineticBullet> BULLET = new EntityType<>();
    private static final EntityType<LivingEntity> PLAYER = new EntityType<>();
    private static final ModernKineticGunItem GUN_ITEM = new ModernKineticGunItem();
    private static final String[] GAME_PACKAGES = {"net/minecraft/", "net/minecraftforge/", "com/", "example/"};

    static {
        ForgeRegistries.ENTITY_TYPES.register(BULLET_ID, BULLET);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", "player"), PLAYER);
    }

    public final FMLJavaModLoadingContext mod;
    public ClientLevel clientLevel;
    public ServerLevel serverLevel;
    public LivingEntity clientPlayer;
    public LivingEntity serverPlayer;
    private final List<Entity> clientEntities = new ArrayList<>();
    private final List<Entity> serverEntities = new ArrayList<>();
    private final Object lightMixin;
    private final Method lightMixinHandler;

    private GameHost(FMLJavaModLoadingContext mod) throws ReflectiveOperationException {
        this.mod = mod;
        Class<?> mixin = Class.forName("lanteren.tacz_x_guns_lights_addon.mixin.BlockLightEngineMixin");
        lightMixin = mixin.getDeclaredConstructor().newInstance();
        lightMixinHandler = mixin.getDeclaredMethod("tacz_x_guns_lights_addon$raiseEmission",
                long.class, BlockState.class, CallbackInfoReturnable.class);
        lightMixinHandler.setAccessible(true);
    }

    /**
     * Loads the mod found among the compiled classes as Forge does for the client: the {@code @Mod}
     * class is built inside its loading context, the {@code @Mod.EventBusSubscriber} classes are
     * registered, then the setup events are posted on the mod bus and their queued work runs.
     */
    public static GameHost start(Path configDir) throws IOException, ReflectiveOperationException {
        ModConfig.setConfigDir(configDir);
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> c : modClasses()) {
            if (c.isAnnotationPresent(Mod.class)) {
                if (modClass != null) throw new IllegalStateException("two @Mod classes: " + modClass + ", " + c);
                modClass = c;
            }
            if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(c);
        }
        if (modClass == null) throw new IllegalStateException("no @Mod class found");
        FMLJavaModLoadingContext ctx = FMLJavaModLoadingContext.construct(modClass, subscribers.toArray(new Class<?>[0]));
        for (ParallelDispatchEvent setup : List.of(new FMLCommonSetupEvent(), new FMLClientSetupEvent())) {
            if (setup instanceof FMLClientSetupEvent && FMLEnvironment.dist != Dist.CLIENT) continue;
            ctx.getModEventBus().post(setup);
            setup.runEnqueuedWork();
        }
        return new GameHost(ctx);
    }

    private static List<Class<?>> modClasses() throws IOException {
        Path root;
        try {
            root = Path.of(GameHost.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                String name = root.relativize(p).toString().replace('\\', '/');
                if (!name.endsWith(".class") || Stream.of(GAME_PACKAGES).anyMatch(name::startsWith)) continue;
                try {
                    out.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                            GameHost.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    // A class that cannot load is skipped, as a scan of annotations would.
                }
            }
        }
        return out;
    }

    /** Loads a client and a server overworld with a stone wall {@code wallX} blocks east of the player. */
    public void loadLevels(int wallX) {
        ResourceKey<Level> overworld = ResourceKey.create(new ResourceLocation("minecraft", "overworld"));
        clientLevel = new ClientLevel(overworld);
        serverLevel = new ServerLevel(overworld);
        for (Level level : List.of(serverLevel, clientLevel)) {
            for (int y = 63; y <= 68; y++) {
                for (int z = -3; z <= 3; z++) {
                    level.m_7731_(new BlockPos(wallX, y, z), Blocks.f_50069_.m_49966_(), 3);
                }
            }
            level.m_7731_(new BlockPos(0, 63, 0), Blocks.f_50069_.m_49966_(), 3);
        }
        clientLevel.m_5518_().runLightUpdates();
        Minecraft.m_91087_().f_91073_ = clientLevel;
        serverPlayer = join(new LivingEntity(PLAYER, serverLevel), serverEntities);
        clientPlayer = join(new LivingEntity(PLAYER, clientLevel), clientEntities);
        for (LivingEntity p : List.of(serverPlayer, clientPlayer)) {
            p.m_6034_(0.5, 64, 0.5);
            p.m_146922_(-90f); // facing east, +x
        }
        post(new LevelEvent.Load(serverLevel));
        post(new LevelEvent.Load(clientLevel));
    }

    /** Unloads both levels, as leaving a world does. */
    public void unloadLevels() {
        post(new LevelEvent.Unload(clientLevel));
        post(new LevelEvent.Unload(serverLevel));
        Minecraft.m_91087_().f_91073_ = null;
    }

    /** A gun stack of {@code gunId}, registered with TACZ's index, with a muzzle attachment or none. */
    public static ItemStack gun(ResourceLocation gunId, String type, boolean explosive, ResourceLocation muzzle, boolean silences) {
        TimelessAPI.registerGun(gunId, type, explosive);
        ItemStack stack = new ItemStack(GUN_ITEM);
        GUN_ITEM.setGunId(stack, gunId);
        if (muzzle != null) {
            TimelessAPI.registerAttachment(muzzle, silences);
            GUN_ITEM.installAttachment(stack, AttachmentType.MUZZLE, muzzle);
        } else {
            GUN_ITEM.installAttachment(stack, AttachmentType.MUZZLE, DefaultAssets.EMPTY_ATTACHMENT_ID);
        }
        return stack;
    }

    /** The player fires: the fire event on both sides, then a bullet joins each level. */
    public void fire(ItemStack gun, boolean tracer, double speed) {
        post(new GunFireEvent(serverPlayer, gun, LogicalSide.SERVER));
        post(new GunFireEvent(clientPlayer, gun, LogicalSide.CLIENT));
        ResourceLocation gunId = GUN_ITEM.getGunId(gun);
        for (LivingEntity shooter : List.of(serverPlayer, clientPlayer)) {
            EntityKineticBullet bullet = new EntityKineticBullet(BULLET, shooter.m_9236_());
            Vec3 eye = shooter.m_146892_();
            bullet.m_6034_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
            bullet.m_20256_(shooter.m_20154_().m_82490_(speed));
            bullet.setGunId(gunId);
            bullet.setTracerAmmo(tracer);
            join(bullet, shooter == serverPlayer ? serverEntities : clientEntities);
        }
    }

    private <T extends Entity> T join(T entity, List<Entity> list) {
        entity.m_9236_().m_7967_(entity);
        list.add(entity);
        post(new EntityJoinLevelEvent(entity, entity.m_9236_()));
        return entity;
    }

    /**
     * One game tick: the server level ticks, then the client (its tick events around the level's
     * tick), then {@code frames} rendered frames with their render ticks.
     */
    public void tick(int frames) {
        serverLevel.advanceGameTime();
        post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, serverLevel));
        tickEntities(serverEntities);
        post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, serverLevel));

        post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        clientLevel.advanceGameTime();
        tickEntities(clientEntities);
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));

        for (int f = 1; f <= frames; f++) {
            try {
                Thread.sleep(9); // frames come at least 8 ms apart, as the per-frame light expects
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            float partial = f / (float) (frames + 1);
            post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partial));
            post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partial));
        }
    }

    private void tickEntities(List<Entity> entities) {
        for (Entity e : new ArrayList<>(entities)) {
            if (!(e instanceof EntityKineticBullet)) continue;
            e.m_8119_();
            if (e.m_9236_().m_5776_()) {
                // The woven tail of the bullet's tick (mixin/EntityKineticBulletMixin) calls this.
                lanteren.tacz_x_guns_lights_addon.integration.tacz.BulletLightTracker.onBulletTicked(e);
            }
            if (e.m_213877_()) {
                e.m_9236_().removeEntity(e);
                entities.remove(e);
                post(new EntityLeaveLevelEvent(e, e.m_9236_()));
            }
        }
    }

    public boolean bulletsInFlight() {
        return Stream.concat(clientEntities.stream(), serverEntities.stream()).anyMatch(e -> e instanceof EntityKineticBullet);
    }

    /** The level a block emits to the client's light engine: the engine's own, raised by the mixin. */
    public int emittedAt(long pos) {
        BlockState state = clientLevel.m_8055_(BlockPos.m_122022_(pos));
        CallbackInfoReturnable<Integer> cir = new CallbackInfoReturnable<>("m_284436_", true,
                clientLevel.m_5518_().blockEngine().emission(pos, state));
        try {
            lightMixinHandler.invoke(lightMixin, pos, state, cir);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return cir.getReturnValue();
    }

    /** The blocks the addon asked the client's light engine to recheck since the last call, with what they emit now. */
    public Map<BlockPos, Integer> clientRechecks() {
        Map<BlockPos, Integer> out = new java.util.LinkedHashMap<>();
        for (long pos : clientLevel.m_5518_().runLightUpdates()) out.put(BlockPos.m_122022_(pos), emittedAt(pos));
        return out;
    }

    /** The light blocks standing in the server level, with their levels. */
    public Map<String, Integer> serverLightBlocks() {
        Map<String, Integer> out = new TreeMap<>();
        serverLevel.blocks().forEach((pos, state) -> {
            if (state.m_60713_(Blocks.f_152480_)) out.put(BlockPos.m_122022_(pos).toString(), state.m_61143_(LightBlock.f_153657_));
        });
        return out;
    }

    /** Opens the mod's config screen the way Forge's mod list does, over {@code parent}. */
    public Screen openConfigScreen(Screen parent) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(parent);
        ConfigScreenHandler.ConfigScreenFactory factory = mod.getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
                .orElseThrow(() -> new IllegalStateException("the mod registered no config screen"));
        Screen screen = factory.screenFunction().apply(mc, parent);
        mc.m_91152_(screen);
        return screen;
    }

    /** The screen Forge's mod list shows. */
    public static Screen modListScreen() {
        return new Screen(Component.m_237113_("Mods")) {};
    }

    public static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }
}
