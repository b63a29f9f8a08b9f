package lanteren.tacz_x_guns_lights_addon.client;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Puts {@link ModConfigScreen} behind the config button of Forge's mod list.
 */
public final class ClientConfigRegistration {

    private ClientConfigRegistration() {}

    public static void register() {
        // The mod list hands over the screen it was opened from, which Done returns to.
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new ModConfigScreen(parent)));
    }
}
