package com.belronor.android.framework.map.settings.e;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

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
        return style.apply(new ColorDrawable(Color.BLACK), Collections.<String>emptySet()).getAlpha();
    }

    private static LayerSettings layer(String id, int percent) {
        LayerSettings layer = new LayerSettings();
        DataProviderEntry entry = new DataProviderEntry();
        entry.setId(id);
        layer.setDataProviderEntry(entry);
        layer.setStyle(new LayerStyle(AlphaMode.PERCENT, percent));
        return layer;
    }

    @Test
    public void percentBecomesAlphaAndAGroupTakesTheAverage() {
        assertEquals(255, alpha(new LayerStyle(AlphaMode.fromName("Percent"), 0)));
        assertEquals(204, alpha(new LayerStyle(AlphaMode.PERCENT, 20)));
        assertEquals(0, alpha(new LayerStyle(AlphaMode.PERCENT, 100)));
        // without known units the layer stays opaque
        assertEquals(255, alpha(new LayerStyle(AlphaMode.fromName("px"), 20)));

        LayerGroup group = new LayerGroup();
        group.setLayerSet(new LinkedHashSet<>(Arrays.asList(layer("Radar", 20), layer("Satellite", 40))));
        group.build();
        assertEquals(30, group.getStyle().getAlpha());
        assertEquals(179, alpha(group.getStyle()));
    }
}
