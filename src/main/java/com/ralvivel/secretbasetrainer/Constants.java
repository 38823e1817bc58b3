/*
 * Holds the mod's ID, display name and a shared logger.
 */
package com.ralvivel.secretbasetrainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Constants {
    public static final String MOD_ID = "cobblemon_secret_base_trainer";
    public static final String MOD_NAME = "Cobblemon Secret Base Trainer";
    /**
     * The logger is named by MOD_NAME, so its output shows the display name, not the ID.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_NAME);
}
