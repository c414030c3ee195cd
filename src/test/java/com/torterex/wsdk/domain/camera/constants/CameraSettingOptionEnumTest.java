/*
 * Checks CameraSettingOptionEnum.createKey against every public static String constant of the
 * class, found through reflection, and against inputs that must give null. Each constant is split
 * on the underscore into a setting id and an option number, and createKey must rebuild exactly
 * that constant from them.
 */
package com.torterex.wsdk.domain.camera.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CameraSettingOptionEnumTest {

    @Test
    public void createKeyKnowsEveryConstantOfTheMergedClass() throws Exception {
        Set<String> values = new HashSet<>();
        for (Field field : CameraSettingOptionEnum.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                String value = (String) field.get(null);
                // parts[1] is parsed as an int, so a constant with no underscore or a non-numeric
                // second part ends the test with an exception.
                String[] parts = value.split("_");
                assertEquals(field.getName(), value,
                        CameraSettingOptionEnum.createKey(parts[0], Integer.parseInt(parts[1])));
                // Collecting values in a set means two constants with the same value would bring
                // the count below 649 (213 + 208 + 228).
                values.add(value);
            }
        }
        // the four slices held 213 + 208 + 228 constants, no value twice
        assertEquals(649, values.size());
    }

    @Test
    public void createKeyRejectsUnknownAndMalformedPairs() {
        // An unknown option, a zero-padded id, a null id and a negative option must each give null
        // rather than a key.
        assertNull(CameraSettingOptionEnum.createKey("1", 4));
        assertNull(CameraSettingOptionEnum.createKey("02", 1));
        assertNull(CameraSettingOptionEnum.createKey(null, 1));
        assertNull(CameraSettingOptionEnum.createKey("2", -1));
    }
}
