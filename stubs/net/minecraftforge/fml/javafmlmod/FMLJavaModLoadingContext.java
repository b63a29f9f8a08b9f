// Stand-in for Forge's net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext, for building and running the addon outside the game.
package net.minecraftforge.fml.javafmlmod;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** A Java mod's loading context, with the mod's own event bus (lifecycle events such as FMLClientSetupEvent). */
public class FMLJavaModLoadingContext extends ModLoadingContext {
    private final IEventBus modEventBus = new EventBus();

    /** Host: a context for {@code modId} (make it current with {@link ModLoadingContext#setActive}). */
    public FMLJavaModLoadingContext(String modId) {
        super(modId);
    }

    public static FMLJavaModLoadingContext get() {
        return (FMLJavaModLoadingContext) ModLoadingContext.get();
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    /**
     * Host: loads a mod the way FML does. Marks its id (from {@code @Mod}) loaded, builds the
     * class with its no-arg constructor while its new context is current, then registers the given
     * {@code @Mod.EventBusSubscriber} classes (FML finds those by scanning; here the host lists them).
     */
    public static FMLJavaModLoadingContext construct(Class<?> modClass, Class<?>... eventBusSubscribers) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
        FMLJavaModLoadingContext ctx = new FMLJavaModLoadingContext(mod.value());
        ModList.get().addLoadedMod(mod.value());
        ModLoadingContext previous = ModLoadingContext.setActive(ctx);
        try {
            Constructor<?> constructor = modClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            constructor.newInstance();
            ctx.injectSubscribers(eventBusSubscribers);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new IllegalStateException("Failed to construct " + modClass.getName(), cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct " + modClass.getName(), e);
        } finally {
            ModLoadingContext.setActive(previous);
        }
        return ctx;
    }

    /**
     * Host: registers each class's static listeners on the bus its {@code @Mod.EventBusSubscriber}
     * names (FORGE: MinecraftForge.EVENT_BUS, MOD: this mod's bus), skipping classes meant for
     * another mod or for a dist other than {@link FMLEnvironment#dist}.
     */
    public void injectSubscribers(Class<?>... classes) {
        for (Class<?> cls : classes) {
            Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) throw new IllegalArgumentException(cls.getName() + " has no @Mod.EventBusSubscriber");
            if (!sub.modid().isEmpty() && !sub.modid().equals(getActiveNamespace())) continue;
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modEventBus : MinecraftForge.EVENT_BUS).register(cls);
        }
    }
}
