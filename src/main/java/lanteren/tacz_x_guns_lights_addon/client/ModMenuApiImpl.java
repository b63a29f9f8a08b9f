/*
 * Hooks the mod into ModMenu by supplying the factory that opens its config screen.
 */
package lanteren.tacz_x_guns_lights_addon.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ModMenuApiImpl implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Directly return the ModMenu config screen factory
        return ModConfigScreen::new;
    }
}
