package com.torterex.wsdk.domain.camera.setting.model;

import java.util.Locale;

/**
 * How a setting or command is shown. Its wire form in the settings JSON is the lower-case name,
 * e.g. "select", "button", "readonly".
 */
public enum WidgetType {
    Button,
    Child,
    EditText,
    Empty,
    Readonly,
    Select,
    Slider,
    Webview,
    Toggle,
    Unknown;

    /**
     * Matches the name ignoring case, e.g. "select" gives Select; null or any other name gives
     * Unknown.
     */
    public static WidgetType valueOfName(String name) {
        if (name != null) {
            for (WidgetType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return Unknown;
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
