package com.telteren.myk.model;

/**
 * One row of the SD card capacity screen: a label and its value text.
 */
public class SDCardCapacityItem {

    private final String name;
    private final String value;

    public SDCardCapacityItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
