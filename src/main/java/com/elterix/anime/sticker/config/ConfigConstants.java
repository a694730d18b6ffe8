/*
 * Preference keys under which ConfigManager stores each section of the fetched remote config as
 * raw JSON text.
 */
package com.elterix.anime.sticker.config;

public class ConfigConstants {
    public static final String PREF_CONFIG_COMMUNITY = "community_config";
    public static final String PREF_CONFIG_MORE_APP = "moreapp_config";
    public static final String PREF_CONFIG_UPDATE_APP = "update_config";
    public static final String PREF_CONFIG_REDIRECT = "redirect_config";
}
