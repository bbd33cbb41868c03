/*
 * Tests how LayerStyle turns a transparency percentage into drawable alpha, and how LayerGroup
 * derives one style from its layers. The alpha helper applies a style to a fresh black
 * ColorDrawable with no ids and reads the alpha back. The layer and group helpers build settings
 * the way the group needs them: each layer has an entry id and a transparency, and build runs
 * after the set is given.
 */
package com.belronor.android.framework.map.settings.layers;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.belronor.android.framework.map.settings.AlphaMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import static org.junit.Assert.assertEquals;

/** A layer's transparency in percent becomes the drawable alpha; a group takes its parts' average. */
@RunWith(RobolectricTestRunner.class)
public class LayerTransparencyTest {
    private static int alpha(LayerStyle style) {
        // A new drawable on each call, so no earlier apply carries over; the empty id set names no
        // layers.
        return style.apply(new ColorDrawable(Color.BLACK), Collections.<String>emptySet()).getAlpha();
    }

    private static LayerSettings layer(String id, int percent) {
        LayerSettings layer = new LayerSettings();
        DataProviderEntry entry = new DataProviderEntry();
        entry.setId(id);
        layer.setDataProviderEntry(entry);
        // The id set on the entry is what apply matches against at 231.
        layer.setTransparency(new LayerStyle(AlphaMode.PERCENT, percent));
        return layer;
    }

    @Test
    public void percentBecomesAlphaAndAGroupTakesTheAverage() {
        // 0 % keeps full alpha 255; 20 % gives 255 × 0.8 = 204; 100 % gives 0.
        assertEquals(255, alpha(new LayerStyle(AlphaMode.fromName("Percent"), 0)));
        assertEquals(204, alpha(new LayerStyle(AlphaMode.PERCENT, 20)));
        assertEquals(0, alpha(new LayerStyle(AlphaMode.PERCENT, 100)));
        // without known units the layer stays opaque
        assertEquals(255, alpha(new LayerStyle(AlphaMode.fromName("px"), 20)));

        LayerGroup group = group(layer("Radar", 20), layer("Satellite", 40));
        // The group's getAlpha holds the average percentage: (20 + 40) / 2 = 30.
        assertEquals(30, group.getTransparency().getAlpha());
        // 30 % gives 255 × 0.7 = 178.5, which reads back as 179.
        assertEquals(179, alpha(group.getTransparency()));
        // drawn for fewer ids than it has layers, the group styles just the drawables it is given
        LayerDrawable radar = new LayerDrawable(new Drawable[] {new ColorDrawable(Color.BLACK)});
        // Only "Radar" is named, and the one child drawable takes the group alpha.
        group.getTransparency().apply(radar, Collections.singleton("Radar"));
        assertEquals(179, radar.getDrawable(0).getAlpha());

        // a group whose parts are all visible (each keeping its own alpha) has none of its own
        LayerSettings visibleRadar = layer("Radar", 20);
        LayerSettings visibleSatellite = layer("Satellite", 40);
        visibleRadar.setVisible(true);
        visibleSatellite.setVisible(true);
        // With every part visible, the group's own transparency value is 0.
        assertEquals(0, group(visibleRadar, visibleSatellite).getTransparency().getAlpha());
    }

    private static LayerGroup group(LayerSettings... layers) {
        LayerGroup group = new LayerGroup();
        group.setLayerSet(new LinkedHashSet<>(Arrays.asList(layers)));
        // build runs after setLayerSet, so it works from both layers.
        group.build();
        return group;
    }
}
