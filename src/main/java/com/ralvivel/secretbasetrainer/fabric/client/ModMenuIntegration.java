package com.ralvivel.secretbasetrainer.fabric.client;

import com.ralvivel.secretbasetrainer.client.screen.ServerConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Integrates with Mod Menu to provide a config button.
 * This class is only loaded if Mod Menu is installed.
 */
public class ModMenuIntegration implements ModMenuApi {
    
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu calls this factory with the parent screen; the constructor reference builds the
        // server config screen from it.
        return ServerConfigScreen::new;
    }
}
