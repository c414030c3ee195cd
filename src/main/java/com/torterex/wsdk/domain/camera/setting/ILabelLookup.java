package com.torterex.wsdk.domain.camera.setting;

/**
 * Gives the label shown for a setting, option, command or section of the camera's settings JSON,
 * e.g. a translated one; the JSON's own display name is the fallback.
 */
public interface ILabelLookup {

    /**
     * Keeps every display name of the settings JSON as it is.
     */
    ILabelLookup EMPTY = new ILabelLookup() {
        @Override
        public String getLabel(String key, String defaultLabel) {
            return defaultLabel;
        }
    };

    /**
     * @param key          the setting id ("2"), option key ("2_9"), command key or section key
     * @param defaultLabel the display name in the settings JSON
     * @return the label to show
     */
    String getLabel(String key, String defaultLabel);
}
