/*
 * Checks that AppPreferences.gson round-trips an EqualizerPreset's id, name and values, and leaves
 * its icon out of the JSON.
 */
package com.belberio.miniequalizer.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belberio.miniequalizer.helpers.AppPreferences;

import org.junit.Test;

public class EqualizerPresetTest {

    @Test
    public void jsonKeepsIdNameAndValuesButNotTheIcon() {
        EqualizerPreset preset = new EqualizerPreset(7, new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f}, 99, "Mine");

        String json = AppPreferences.gson.toJson(preset);
        EqualizerPreset back = AppPreferences.gson.fromJson(json, EqualizerPreset.class);

        // The icon id 99 does not appear in the JSON, and the fields come out as values, id, name.
        assertEquals("{\"values\":[0.1,0.2,0.3,0.4,0.5],\"id\":7,\"name\":\"Mine\"}", json);
        assertEquals(7, back.getId());
        assertEquals("Mine", back.getName());
        assertArrayEquals(preset.getValues(), back.getValues(), 0f);
        // With no icon in the JSON, the icon id reads back as the int default 0.
        assertEquals(0, back.getIconId());
    }
}
