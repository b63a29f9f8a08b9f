// Example, not part of the mod: plays the game's part (through GameHost) to start the addon and
// show what it does. Scenes:
//   shot   [--gun tacz:ak47] [--type rifle] [--explosive] [--muzzle none|ID] [--silencer] [--tracer]
//          [--speed 5] [--wall 20] [--frames 2]
//   screen [--png run/config-screen.png] [x,y ...]   (each x,y is a click on the screen, GUI pixels)
package example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.config.ModConfig;

import lanteren.tacz_x_guns_lights_addon.core.LightPositionRegistry;

public final class GameExample {
    private GameExample() {}

    public static void main(String[] args) throws Exception {
        String scene = args.length == 0 ? "shot" : args[0];
        Map<String, String> opts = new java.util.HashMap<>();
        List<String> rest = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (!args[i].startsWith("--")) rest.add(args[i]);
            else if (i + 1 < args.length && !args[i + 1].startsWith("--")
                    && !List.of("--explosive", "--silencer", "--tracer").contains(args[i])) opts.put(args[i], args[++i]);
            else opts.put(args[i], "true");
        }
        GameHost host = GameHost.start(Path.of(opts.getOrDefault("--config", "run/config")));
        switch (scene) {
            case "shot" -> shot(host, opts);
            case "screen" -> screen(host, opts, rest);
            default -> throw new IllegalArgumentException("unknown scene " + scene + " (shot or screen)");
        }
    }

    private static void shot(GameHost host, Map<String, String> opts) {
        host.loadLevels(Integer.parseInt(opts.getOrDefault("--wall", "20")));
        String muzzle = opts.getOrDefault("--muzzle", "none");
        ItemStack gun = GameHost.gun(new ResourceLocation(opts.getOrDefault("--gun", "tacz:ak47")),
                opts.getOrDefault("--type", "rifle"), opts.containsKey("--explosive"),
                muzzle.equals("none") ? null : new ResourceLocation(muzzle), opts.containsKey("--silencer"));
        int frames = Integer.parseInt(opts.getOrDefault("--frames", "2"));
        System.out.println("shot: " + opts + " (player at " + host.clientPlayer.m_20182_() + ", facing +x)");
        host.fire(gun, opts.containsKey("--tracer"), Double.parseDouble(opts.getOrDefault("--speed", "5")));
        print(0, host);
        for (int tick = 1; tick <= 200; tick++) {
            host.tick(frames);
            print(tick, host);
            boolean clientDark = LightPositionRegistry.permanentCount() + LightPositionRegistry.sparkCount()
                    + LightPositionRegistry.frameCount() == 0;
            if (!host.bulletsInFlight() && clientDark && host.serverLightBlocks().isEmpty()) {
                System.out.println("all lights gone after tick " + tick);
                return;
            }
        }
        System.out.println("lights still on after 200 ticks");
    }

    private static void print(int tick, GameHost host) {
        StringBuilder client = new StringBuilder();
        for (Map.Entry<BlockPos, Integer> e : host.clientRechecks().entrySet()) {
            client.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        System.out.printf("tick %3d  client rechecks:%s%n", tick, client.length() == 0 ? " -" : client);
        System.out.printf("          server light blocks: %s%n", host.serverLightBlocks());
    }

    private static void screen(GameHost host, Map<String, String> opts, List<String> clicks) throws Exception {
        Screen modList = GameHost.modListScreen();
        Screen screen = host.openConfigScreen(modList);
        Minecraft mc = Minecraft.m_91087_();
        Path png = Path.of(opts.getOrDefault("--png", "run/config-screen.png"));
        for (String click : clicks) {
            String[] xy = click.split(",");
            boolean hit = mc.f_91080_.m_6375_(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]), 0);
            System.out.println("click " + click + (hit ? "" : " (nothing there)"));
        }
        GuiGraphics graphics = new GuiGraphics(mc.windowWidth, mc.windowHeight);
        screen.m_88315_(graphics, -1, -1, 0f);
        Files.createDirectories(png.toAbsolutePath().getParent());
        graphics.writePng(png);
        System.out.println("screen drawn to " + png.toAbsolutePath());
        pressDone(screen);
        System.out.println("after Done the game shows " + (mc.f_91080_ == modList ? "the mod list again" : mc.f_91080_));
        ModConfig config = host.mod.getConfigs().get(0);
        System.out.println("config file " + config.getFullPath().toAbsolutePath() + ":");
        System.out.print(Files.readString(config.getFullPath()));
    }

    /** Clicks the middle of the screen's Done button, the right half of its footer. */
    public static void pressDone(Screen screen) {
        int w = Math.min(360, screen.f_96543_ - 60);
        int x = screen.f_96543_ / 2 - w / 2;
        int half = (w - 6) / 2;
        screen.m_6375_(x + half + 6 + half / 2.0, screen.f_96544_ - 32 + 10, 0);
    }
}
